/*
 * Leaves the analyze-recording workflow for the inbox search. It announces every recording and
 * patient that changed during analysis through the message service, then resets the input model.
 */
package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.semaft.activity.inbox.InboxSearchModel;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

public class AnalyzeRecordingToInboxSearchConverter<T extends IRecordingModel &
    IChangedRecordingsModel & IRelatedRecordingsModel>
    implements IActivityModelConverter<T, InboxSearchModel> {

  @Override
  public void convert(T inputDataModel, InboxSearchModel outputDataModel) {
    // Publish the update messages for the changed recordings and patients later on the FX thread.
    List<Recording> changedRecordings = new ArrayList<>(inputDataModel.getChangedRecordings());
    // Both lists are copied right away, on the calling thread, so the deferred task publishes
    // exactly the entries present now, even though reset on the last line runs before the task
    // does.
    List<Patient> changedPatients = new ArrayList<>(inputDataModel.getChangedPatients());
    // Platform.runLater only queues the task on the JavaFX application thread and returns at once,
    // so reset below always runs before any message is published.
    Platform.runLater(() -> {
      for (final Recording changedRecording : changedRecordings) {
        // The message service is looked up again for each message. All recording updates are
        // published before any patient update.
        ServiceLookup.lookup(IMessageService.class).publish(
            MessageFactory.createRecordingUpdatedMessage(changedRecording));
      }
      for (final Patient changedPatient : changedPatients) {
        ServiceLookup.lookup(IMessageService.class).publish(
            MessageFactory.createPatientUpdatedMessage(changedPatient));
      }
    });
    // Resetting the input model is part of convert itself; this method writes nothing into the
    // inbox search model.
    inputDataModel.reset();
  }
}
