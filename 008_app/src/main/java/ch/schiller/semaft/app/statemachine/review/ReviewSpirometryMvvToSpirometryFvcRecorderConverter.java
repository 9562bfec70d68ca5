/*
 * Sends a reviewed MVV test to the FVC recorder and picks the pre or post step by whether post MVV
 * samples exist. Any open interpretation edit is dropped, then the model is passed on as new
 * SpirometryData together with the lock flag.
 */
package ch.schiller.semaft.app.statemachine.review;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class ReviewSpirometryMvvToSpirometryFvcRecorderConverter implements
		IActivityModelConverter<SemaSpirometryModel, SpirometryFvcRecorderModel> {
	@Override
	public void convert(final SemaSpirometryModel inputDataModel, final SpirometryFvcRecorderModel outputDataModel) {
		// This checks post MVV samples, not FVC samples: an empty list gives Pre_FVC, and any
		// sample gives Post_FVC.
		outputDataModel.stepTypeProperty().set(inputDataModel.getPostMvvSamples().isEmpty() ? ESpirometryStepType.Pre_FVC : ESpirometryStepType.Post_FVC);

		final Interpretation interpretation = inputDataModel.editedInterpretationProperty().get();
		// The open edit is removed before fillSpirometryDataWithModel runs, so the data is built
		// from a list without it.
		if (interpretation != null) {
			inputDataModel.getInterpretations().remove(interpretation);
			inputDataModel.editedInterpretationProperty().set(null);
		}

		outputDataModel.fillModelWithSpirometryData(inputDataModel.fillSpirometryDataWithModel(new SpirometryData()));
		outputDataModel.workitemStateLockedProperty().set(inputDataModel.workitemStateLockedProperty().get());
	}
}
