/*
 * Cancels one work item as a JavaFX task. If the server is reported unavailable, the item is
 * marked Canceled in the local store and a cancelled message is published. Otherwise the server
 * state is set to Canceled, the local copy is deleted and a deleted message is published. A failed
 * server update falls back to the offline path. Once the chosen path returns normally, an audit
 * message for the cancellation is stored.
 */
package ch.schiller.semaft.activity.worklist.recorder;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.persistence.semaserver.SemaServerWorkItemService;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IWorkItemService;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CancelWorkItemTask extends Task<Void> {
    private static final Logger LOG = LoggerFactory.getLogger(CancelWorkItemTask.class);

    private final WorkItem workItem;

    public CancelWorkItemTask(final WorkItem workItem) {
        this.workItem = workItem;
    }

    @Override
    protected Void call() throws Exception {
        // The connection state is read once, when the task starts. A server failure after this
        // check is caught in cancelOnline rather than here.
        if (ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty().get()) {
            cancelOffline();
        } else {
            cancelOnline();
        }

        // Runs after either path. An exception thrown by a path, other than from the caught server
        // update, skips this audit message and fails the task.
        SemaFTServiceLocator.getService(IAuditMessageService.class)
                .storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class)
                        .createCancelWorkItemAuditMessage(workItem));
        return null;
    }

    private void cancelOffline() {
        // Persists by device id and job id, not by the object, through the general
        // IWorkItemService.
        ServiceLookup.lookup(IWorkItemService.class).updateWorkItemState(workItem.getDeviceId(),
                                                                         workItem.getJobId(),
                                                                         EWorkItemState.Canceled);

        // The in-memory object is changed as well, so the message created later from the same
        // reference carries Canceled.
        workItem.setState(EWorkItemState.Canceled);
        // The publish is queued onto the JavaFX application thread, because call may run on
        // another thread.
        Platform.runLater(() -> ServiceLookup.lookup(IMessageService.class)
                .publish(MessageFactory.createWorkItemCancelledMessage(workItem)));
    }

    private void cancelOnline() {
        try {
            ServiceLookup.lookup(SemaServerWorkItemService.class)
                    .updateWorkItemState(workItem.getDeviceId(), workItem.getJobId(), EWorkItemState.Canceled);
        } catch (Exception e) {
            // Only the server update is guarded. A failure leaves the item stored locally as
            // Canceled instead of deleted.
            LOG.error("Error cancelling workitem online", e);
            // if server broke away, mark workitem cancelled local, next sync takes care of that
            cancelOffline();
            // Without this return, the item just marked Canceled locally would be deleted and a
            // deleted message sent as well.
            return;
        }

        // The local copy is dropped only after the server accepted the cancel. An exception here
        // is not caught and fails the task.
        ServiceLookup.lookup(DatabaseWorkItemService.class).deleteWorkItem(workItem);
        Platform.runLater(() -> ServiceLookup.lookup(IMessageService.class)
                .publish(MessageFactory.createWorkItemDeletedMessage(workItem)));
    }
}
