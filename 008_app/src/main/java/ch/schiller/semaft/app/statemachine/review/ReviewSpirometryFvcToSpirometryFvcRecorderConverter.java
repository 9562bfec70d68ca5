/*
 * Sends a reviewed spirometry test back to the FVC recorder. Any interpretation still being edited
 * is dropped before the review model is written into new SpirometryData for the recorder.
 */
package ch.schiller.semaft.app.statemachine.review;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class ReviewSpirometryFvcToSpirometryFvcRecorderConverter implements
		IActivityModelConverter<SemaSpirometryModel, SpirometryFvcRecorderModel> {
	@Override
	public void convert(final SemaSpirometryModel inputDataModel, final SpirometryFvcRecorderModel outputDataModel) {
		final Interpretation interpretation = inputDataModel.editedInterpretationProperty().get();
		// When an edit is open, it is taken out of the interpretation list and the edit property
		// is emptied, both before the data is built.
		if (interpretation != null) {
			inputDataModel.getInterpretations().remove(interpretation);
			inputDataModel.editedInterpretationProperty().set(null);
		}

		outputDataModel.fillModelWithSpirometryData(inputDataModel.fillSpirometryDataWithModel(new SpirometryData()));
		// The recorder takes over the workitem lock flag of the review.
		outputDataModel.workitemStateLockedProperty().set(inputDataModel.workitemStateLockedProperty().get());
	}
}
