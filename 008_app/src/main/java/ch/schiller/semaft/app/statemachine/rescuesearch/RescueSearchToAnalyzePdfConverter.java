/*
 * Copies the patient, visit and recording behind a rescue search hit into the PDF analysis model.
 * Patient and visit are both reached through the recording itself.
 */
package ch.schiller.semaft.app.statemachine.rescuesearch;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchModel;
import ch.schiller.semaft.recording.analyze.pdf.SemaPdfModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RescueSearchToAnalyzePdfConverter implements IActivityModelConverter<RescueSearchModel, SemaPdfModel> {
	@Override
	public void convert(final RescueSearchModel inputDataModel, final SemaPdfModel outputDataModel) {
		// Unlike the file-data converters, this reads the selected Recording, so the recording
		// must have a visit for the next two calls.
		final Recording recording = inputDataModel.recordingProperty().get();

		outputDataModel.fillModelWithPatientData(recording.getVisit().getPatient());
		outputDataModel.fillModelWithVisitData(recording.getVisit());
		outputDataModel.fillModelWithRecordingData(recording);

		// When the recording selector setting is on, this step is skipped and the PDF model keeps
		// its related recordings as they were.
		if (!RecordingSelectorSettings.ENABLED.get()) {
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}

		inputDataModel.recordingProperty().set(null);
	}
}
