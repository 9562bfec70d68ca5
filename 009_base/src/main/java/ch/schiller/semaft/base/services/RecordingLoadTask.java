/*
 * Prepares a recording for display in two steps: it first makes the recording's stored files
 * available locally, then reads the SEMA3 file into RecordingData and returns it paired with the
 * recording. Downloads run one file at a time through the storage manager, report progress through
 * the task and stop early on cancellation. A recording whose sync is delayed skips the download
 * step and goes straight to reading.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.ecg.fileformat.spi.IRecordingFileLoader;
import ch.schiller.ecg.fileformat.spi.RecordingFileHelper;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.persistence.spi.storage.StorageException;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javafx.concurrent.Task;
import javafx.util.Pair;

/**
 * Helper class to load a recording data.
 */
public final class RecordingLoadTask extends Task<Pair<Recording, RecordingData>> {
    private final Recording recording;

    public RecordingLoadTask(final Recording recording) {
        this.recording = recording;
    }

    @Override
    protected Pair<Recording, RecordingData> call() throws Exception {
        return loadRecording();
    }

    /**
     * Loads the recording data from a recording file.
     *
     * @return the loaded data
     * @throws IOException in case of an import exception
     */
    public Pair<Recording, RecordingData> loadRecording() throws IOException {
        downloadRecordingFiles();
        // After a cancelled download the file is not read, and null is returned instead of a pair.
        if (!isCancelled()) {
            return new Pair<>(recording, loadRecordingData());
        }
        return null;
    }

    private void downloadRecordingFiles() throws IOException {
        // A recording without any files is an error even when its sync is delayed, because this
        // check comes first.
        if (recording.getRecordingFiles() == null || recording.getRecordingFiles().isEmpty()) {
            throw new IOException("No recordingFiles available for recording");
        }

        if (recording.getSynced() == ERecordingSyncState.SyncDelayed) {
            // don't download files of recordings with delayed sync.
            return;
        }

        // download all recording files
        for (final RecordingFile recordingFile : recording.getRecordingFiles()) {
            // Checked before each file, so a cancel stops the loop before the next download
            // starts.
            if (isCancelled()) {
                break;
            }

            downloadRecordingFile(recordingFile);
        }
    }

    private void downloadRecordingFile(final RecordingFile recordingFile) throws IOException {
        Future<Path> fileForRead = null;
        try {
            final IStorageManager manager = SemaFTServiceLocator.getService(IStorageManager.class);
            // Storage progress is forwarded against a fixed maximum of 100; get then blocks until
            // the file is ready or the fetch fails.
            fileForRead = manager.getFileForRead(recordingFile, event -> updateProgress(event.getProgress(), 100L));
            fileForRead.get();
        } catch (final InterruptedException ex) {
            // On interrupt the pending download is cancelled and the task marks itself cancelled,
            // so loadRecording returns null instead of reading the file.
            if (fileForRead != null) {
                fileForRead.cancel(true);
            }

            if (!isCancelled()) {
                cancel();
            }
        } catch (final ExecutionException ex) {
            // A storage failure is passed on as it is, so the service can tell a corrupt local
            // file and a failed download apart; other failures become IOException.
            throw ex.getCause() instanceof StorageException ? (StorageException) ex.getCause()
                    : new IOException("Error while preparing file", ex);
        }
    }

    private RecordingData loadRecordingData() throws IOException {
        final RecordingFile semaRecordingFile = recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3);
        // Without a SEMA3 file the pair carries null data rather than failing.
        if (semaRecordingFile == null) {
            return null;
        }
        // The loader reads the file from its local storage path and is chosen by file format and
        // recording type.
        final Path recordingFilePath = SemaFTServiceLocator.getService(IStorageManager.class).getLocalStoragePath(semaRecordingFile);
        final IRecordingFileLoader fileLoader = RecordingFileHelper.lookupFileLoader(EFileFormat.SEMA3, recording.getRecordingType());
        final RecordingData recordingData = fileLoader.loadFile(recordingFilePath.toUri(), RecordingData.class);
        // The loaded data is linked back to its recording before it is returned.
        recordingData.setRecording(recording);

        return recordingData;
    }

}
