/*
 * Publishes an update message for each recording and patient that the analyze step changed, then
 * resets the input model. Both change lists are snapshotted on the calling thread. The publishing
 * is queued with Platform.runLater to run later on the JavaFX application thread, and reset runs
 * at once, so the messages go out only after convert has returned.
 */
package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

/**
 * Converts analyze recording state data to patient search model.
 *
 * @param <T> Input model type
 */
public class AnalyzeRecordingToPatientSearchConverter
        <T extends IPatientModel & IRecordingModel & IChangedRecordingsModel & IRelatedRecordingsModel>
        implements IActivityModelConverter<T, PatientSearchModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public void convert(final T inputDataModel, final PatientSearchModel outputDataModel) {
        // Copying here keeps the queued task working on the entries present now, whatever the
        // reset below does to the model's own lists.
        final List<Recording> changedRecordings = new ArrayList<>(inputDataModel.getChangedRecordings());
        final List<Patient> changedPatients = new ArrayList<>(inputDataModel.getChangedPatients());
        Platform.runLater(() -> {
            // All recording messages go out before any patient message, so two recordings and one
            // patient give R1, R2, P1.
            for (final Recording changedRecording : changedRecordings) {
                ServiceLookup.lookup(IMessageService.class).publish(MessageFactory.createRecordingUpdatedMessage(changedRecording));
            }
            for (final Patient changedPatient : changedPatients) {
                ServiceLookup.lookup(IMessageService.class).publish(MessageFactory.createPatientUpdatedMessage(changedPatient));
            }
        });
        inputDataModel.reset();
    }
}
