/*
 * Sends a reviewed spirometry test to the SVC recorder and picks the pre or post step by whether
 * post FVC samples exist. Any open interpretation edit is dropped, then the model is passed on as
 * new SpirometryData together with the lock flag.
 */
package ch.schiller.semaft.app.statemachine.review;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class ReviewSpirometryFvcToSpirometrySvcRecorderConverter implements
		IActivityModelConverter<SemaSpirometryModel, SpirometrySvcRecorderModel> {
	@Override
	public void convert(final SemaSpirometryModel inputDataModel, final SpirometrySvcRecorderModel outputDataModel) {
		// For example, an empty post FVC sample list gives Pre_SVC, while a non-empty one gives
		// Post_SVC.
		outputDataModel.stepTypeProperty().set(inputDataModel.getPostFvcSamples().isEmpty() ? ESpirometryStepType.Pre_SVC : ESpirometryStepType.Post_SVC);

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
