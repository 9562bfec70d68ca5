/*
 * Sends a reviewed spirometry test to the MVV recorder and picks the pre or post step by whether
 * post FVC samples exist. Any open interpretation edit is dropped, then the model is passed on as
 * new SpirometryData together with the lock flag.
 */
package ch.schiller.semaft.app.statemachine.review;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.semaft.activity.recording.spirometry.acquire.mvv.SpirometryMvvRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class ReviewSpirometryFvcToSpirometryMvvRecorderConverter implements
		IActivityModelConverter<SemaSpirometryModel, SpirometryMvvRecorderModel> {
	@Override
	public void convert(final SemaSpirometryModel inputDataModel, final SpirometryMvvRecorderModel outputDataModel) {
		// For example, no post FVC samples gives Pre_MVV, while one or more gives Post_MVV.
		outputDataModel.stepTypeProperty().set(inputDataModel.getPostFvcSamples().isEmpty() ? ESpirometryStepType.Pre_MVV : ESpirometryStepType.Post_MVV);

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
