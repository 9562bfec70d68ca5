package ch.schiller.semaft.recording.acquire;

import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.header.Header;
import ch.schiller.ui.header.TaskProgressInfo;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.BooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores a recording in a background task.
 */
public abstract class RecordingSaver<DataType extends RecordingData> {
//////////////////////////////////////////////////////////////////////////////
//  Var
//////////////////////////////////////////////////////////////////////////////

    private static final Logger LOG = LoggerFactory.getLogger(RecordingSaver.class);

    private final WorkItemStateSupport stateSupport = new WorkItemStateSupport();

//////////////////////////////////////////////////////////////////////////////
//  Save Implementation
//////////////////////////////////////////////////////////////////////////////

    /**
     * Starts the storing based on the settings for export/printing.
     *
     * @see #save(boolean, boolean, boolean)
     */
    public final void save() {
        // Settings are read on every call.
        save(ExportSettings.EXPORT_AFTER_RECORDING.get(),
                ExportSettings.EXPORT_AFTER_VALIDATION.get(),
                ExportSettings.PRINT_AFTER_RECORDING.get());
    }

    /**
     * Stores the recording and exports and prints it if desired.</br>
     * Storing is a background task scheduled by the TaskScheduler.
     *
     * @param exportAfterRecording Export after acquisition
     * @param exportAfterValidation Export after validation
     * @param printAfterRecording Print as well
     */
    public final void save(boolean exportAfterRecording, boolean exportAfterValidation, boolean printAfterRecording) {
        // disable the navigation
        workitemStateLockedProperty().set(true);

        // Save initial, fill missing data
        DataType dataToStore = getDataToStore();
        // A blank visit id is replaced by a random UUID before storing.
        if (Strings.isBlank(dataToStore.getRecording().getVisit().getId())) {
            dataToStore.getRecording().getVisit().setId(UUID.randomUUID().toString());
        }

        // The state is set on the recording before clone(); the lead configuration is set only on
        // the object returned by clone(), which goes to the task.
        updateRecordingState(dataToStore.getRecording());
        dataToStore.setRecording(dataToStore.getRecording().clone());
        dataToStore.getRecording().setLeadConfiguration(dataToStore.getLeadConfig());

        // Export after recording, or after validation if the latest interpretation is validated
        boolean exportAfterStoring = exportAfterRecording ||
                (exportAfterValidation &&
                        dataToStore.getRecording().getLatestInterpretation() != null &&
                        dataToStore.getRecording().getLatestInterpretation().getValidated() == 1);

        // Exports when exportAfterRecording is set, or when exportAfterValidation is set and the
        // latest interpretation has validated == 1; a null latest interpretation means no export
        // on that path.
        StoreRecordingTask storeTask = new StoreRecordingTask(dataToStore, true, exportAfterStoring, printAfterRecording);
        // Cancel and failure put the work item back to the to-record state, reading job id and
        // sync state from the model when the callback runs.
        storeTask.setOnCancelled(event -> {
            LOG.warn("Store recording cancelled");
            stateSupport.switchToStateToRecord(getDataModel().jobIdProperty().get(),
                    getDataModel().syncStateProperty().get());
        });
        storeTask.setOnFailed(event -> {
            LOG.error("Store recording failed", storeTask.getException());
            stateSupport.switchToStateToRecord(getDataModel().jobIdProperty().get(),
                    getDataModel().syncStateProperty().get());
        });

        // Read now, unlike in the cancel and failure handlers, so success deletes the work item of
        // the job being saved even if the model changes later.
        final Long jobId = getDataModel().jobIdProperty().get();
        storeTask.setOnSucceeded(event -> {
            // Delete the local work-item (but not if sync was delayed)
            if (dataToStore.getRecording().getSynced() != ERecordingSyncState.SyncDelayed) {
                if (jobId != null) {
                    deleteLocalWorkItem(jobId);
                }
            }
        });

        Header header = ServiceLookup.lookup(IApplicationWindow.class).getHeader();
        // Without a header the task runs with no progress indicator; otherwise the indicator
        // removes itself once the task finishes.
        if (header != null) {
            var saveInfo = new TaskProgressInfo(storeTask, ESchillerIcon.SAVE);
            saveInfo.setOnFinished(() -> header.removeInfoNode(saveInfo));
            header.addInfoNode(saveInfo);
        }

        TaskScheduler.getInstance().schedule(storeTask, 0, TimeUnit.MILLISECONDS);

        // Runs right after scheduling, possibly while the task is still storing.
        fillDataToModel(dataToStore);
    }

    /**
     * @return The model containing the recording to save
     */
    protected abstract IRecordingModel getDataModel();

    /**
     * @return Property determining if the work-item state and therefore the navigation should be locked.
     */
    protected abstract BooleanProperty workitemStateLockedProperty();

    /**
     * @return Data to store (may be the model). Subclass has knowledge on UI nodes containing data.
     */
    protected abstract DataType getDataToStore();

    /**
     * Fill the provided data to the model. Called after the store task has been scheduled.
     *
     * @param data Data used to store
     */
    protected abstract void fillDataToModel(DataType data);

    private void updateRecordingState(Recording recording) {
        // Stored unless some interpretation has validated == 1; a recording with no
        // interpretations stays Stored.
        ERecordingState newState = ERecordingState.Stored;
        for (Interpretation interpretation : recording.getInterpretations()) {
            if (interpretation.getValidated() == 1) {
                newState = ERecordingState.Validated;
                break;
            }
        }
        recording.setRecordingState(newState);
    }

    /**
     * Deletes the local work-item of the given job and publishes a completion message.
     *
     * @param jobId Job ID of the work-item to remove
     */
    private void deleteLocalWorkItem(Long jobId) {
        DatabaseWorkItemService localWorkItemService = ServiceLookup.lookup(DatabaseWorkItemService.class);
        WorkItem workItem = localWorkItemService.getWorkItemByJobId(jobId);
        // An unknown job id deletes nothing and publishes no completion message.
        if (workItem != null) {
            localWorkItemService.deleteWorkItem(workItem);
            ServiceLookup.lookup(IMessageService.class).publish(MessageFactory.createWorkItemCompletedMessage(workItem));
        }
    }
}
