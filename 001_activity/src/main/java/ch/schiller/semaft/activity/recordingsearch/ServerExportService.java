package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.IServerExportService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service invokes the {@link IServerExportService} using a {@link
 * ServerExportTask}.
 *
 */
public final class ServerExportService extends Service<Map<Boolean, List<Recording>>> {
    private final List<SimpleRecording> recordings;

    /**
     * Creates a new {@link ServerExportService} instance
     */
    public ServerExportService() {
        recordings = new ArrayList<>();
    }

    /**
     * Invokes the export of the given recordings by restarting the service.
     *
     * @param recordings the list of recordings to export
     */
    public void export(List<SimpleRecording> recordings) {
        // Copies the caller's list so later selection changes don't reach the export. The task
        // takes its own copy of this list when it is created.
        this.recordings.clear();
        this.recordings.addAll(recordings);

        // restart cancels a running task and starts a new one built by createTask.
        restart();
    }

    // Helpers

    @Override
    protected Task<Map<Boolean, List<Recording>>> createTask() {
        return new ServerExportTask(new ArrayList<>(recordings));
    }

    /**
     * This task exports the given recordings using the {@link IServerExportService}.
     *
     */
    private static final class ServerExportTask extends Task<Map<Boolean, List<Recording>>> {
        private static final Logger LOG = LoggerFactory.getLogger(ServerExportTask.class);

        private final Map<Boolean, List<Recording>> resultMap;
        private final List<SimpleRecording> results;

        /**
         * Creates a new {@link ServerExportTask} instance
         *
         * @param results the list of recordings to export, wrapped as unmodifiable view
         */
        public ServerExportTask(List<SimpleRecording> results) {
            resultMap = new HashMap<>();
            this.results = Collections.unmodifiableList(results);

            // Both keys always exist, so get(success) below never returns null.
            resultMap.put(true, new ArrayList<>());
            resultMap.put(false, new ArrayList<>());
        }

        @Override
        protected Map<Boolean, List<Recording>> call() throws Exception {
            IServerExportService service = ServiceLookup.lookup(IServerExportService.class);
            // Recordings are exported one by one. A failed export does not stop the rest, but an
            // exception from a lookup or export ends the task.
            results.forEach(simpleRecording -> {
                Recording result = SemaFTServiceLocator
                        .getService(IRecordingService.class).getRecording(simpleRecording.getId());
                // Recordings that no longer exist are skipped and land in neither list.
                if (!EntityExistCheck.recordingExists(simpleRecording.getId(), result, null)) {
                    return;
                }
                boolean success = service.exportRecording(result.getId());
                if (!success) {
                    LOG.error("Server export for recording with uuid [{}] failed", result.getId());
                }
                resultMap.get(success).add(result);
                // Publishes a new map after each recording. It is the only value the action can
                // read if the task fails.
                updateValue(new HashMap<>(resultMap));
            });
            // Despite its name this holds the failed recordings. Any entry fails the task, so a
            // succeeded result always has an empty false list.
            final List<Recording> exportedSuccessfully = resultMap.get(false);
            if (!exportedSuccessfully.isEmpty()) {
                throw new PersistenceException(String.format("Server export for %d recording(s) failed", exportedSuccessfully.size()));
            }
            return resultMap;
        }
    }
}
