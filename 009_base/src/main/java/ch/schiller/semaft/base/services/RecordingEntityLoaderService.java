/*
 * Loads a recording entity by UUID in the background. loadRecording stores the UUID and restarts
 * the service, and each new task fetches the recording from the recording service using that UUID.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public final class RecordingEntityLoaderService extends Service<Recording> {
    private String uuid;

    public void loadRecording(final String uuid) {
        // Set before restart so that the task created next uses this UUID.
        this.uuid = uuid;
        restart();
    }

    @Override
    protected Task<Recording> createTask() {
        return new TaskImpl(uuid);
    }

    private static final class TaskImpl extends Task<Recording> {
        private final String uuid;

        public TaskImpl(final String uuid) {
            this.uuid = uuid;
        }

        @Override
        protected Recording call() {
            return SemaFTServiceLocator.getService(IRecordingService.class).getRecording(uuid);
        }
    }
}
