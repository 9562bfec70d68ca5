package ch.schiller.persistence.spi.storage;

import ch.schiller.commons.service.ISchillerService;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.Visit;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.Future;
import java.util.function.Consumer;

// Stand-in for the missing library type ch.schiller.persistence.spi.storage.IStorageManager, written from its callers:
// the files of the recordings, kept in a storage folder and read through a local copy.
public interface IStorageManager extends ISchillerService
{
    /** The progress (0 to 100) of preparing a file for reading. */
    final class ProgressEvent
    {
        private final double progress;

        public ProgressEvent(final double progress)
        {
            this.progress = progress;
        }

        public double getProgress()
        {
            return progress;
        }
    }

    /** Where the local copy of the file is (or will be after getFileForRead). */
    Path getLocalStoragePath(RecordingFile recordingFile);

    /**
     * Makes the file available locally; the future gives its local path. The listener (may be
     * null) is told the progress.
     */
    Future<Path> getFileForRead(RecordingFile recordingFile, Consumer<ProgressEvent> progressListener);

    /** Writes the recording (patient, visit, recording and data) as SEMA3 file into the folder or file given. */
    void exportRecordingAsSema3(Recording recording, Path destination) throws IOException;

    /** Writes the recording's data, passed through the filter first, as DICOM file. */
    void exportRecordingAsDicom(Recording recording, Consumer<RecordingData> filter, Path destination) throws IOException;

    /** Writes the recording's data, passed through the filter first, as HL7 aECG file. */
    void exportRecordingAsAecg(Recording recording, Consumer<RecordingData> filter, Path destination) throws IOException;

    /** Imports the SEMA3 file as the given recording. */
    void importRecording(Recording recording, Path file) throws IOException;

    /** Imports the recordings of a card (cardbin file) into the patient's visit. */
    void importCardbin(Path file, Patient patient, Visit visit, boolean skipShortRecordings) throws IOException;
}
