/*
 * Loads the PDF analysis model from the Recording entity selected in the search model rather than
 * from decoded recording data. Patient, visit and recording are filled in that order from the
 * recording's own chain. Related recordings follow the selector setting, and the search model's
 * recording property is cleared at the end.
 */
package ch.schiller.semaft.app.statemachine.recordingsearch;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchModel;
import ch.schiller.semaft.recording.analyze.pdf.SemaPdfModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RecordingSearchToAnalyzePdfConverter implements IActivityModelConverter<RecordingSearchModel, SemaPdfModel>
{
    @Override
    public void convert(RecordingSearchModel inputDataModel, SemaPdfModel outputDataModel)
    {
        // A null recording, or one without a visit, fails at getVisit() with NullPointerException
        // before the target is touched.
        Recording recording = inputDataModel.recordingProperty().get();

        outputDataModel.fillModelWithPatientData(recording.getVisit().getPatient());
        outputDataModel.fillModelWithVisitData(recording.getVisit());
        outputDataModel.fillModelWithRecordingData(recording);

        if (!RecordingSelectorSettings.ENABLED.get())
        {
            outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
        }

        inputDataModel.recordingProperty().set(null);
    }
}
