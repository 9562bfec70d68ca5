package ch.schiller.semaft.base.services;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.concurrent.Task;
import javafx.util.Pair;

import javax.annotation.Nonnull;

/**
 * {@link StorePdfService} to store a stored {@link RecordingFile} from the local filesystem to another location.
 */
public final class StorePdfFileService extends StorePdfService {

    private List<Pair<Path, RecordingFile>> pdfData;

    /**
     * Create a file service to store the specified local {@link RecordingFile}.
     * <p>
     * This method displays a save dialog and if a path to store the PDF was selected, the file will be stored.
     *
     * @param sourceFile
     *            An local {@link RecordingFile} which was previously saved at a local storage.
     */
    public void store(@Nonnull final RecordingFile sourceFile) {
        // Nothing is stored when the user dismisses the save dialog.
        final Optional<Path> path = this.showSaveDialog(null, sourceFile.getFilename());
        path.ifPresent(targetFile -> this.store(Collections.singletonList(new Pair<>(targetFile, sourceFile))));
    }

    /**
     * Create a file service to store all specified local {@link RecordingFile}s to the specified paths.
     *
     * @param pdfData
     *            List of tuples, which pair a local recording PDF file to a path to store it.
     */
    public void store(@Nonnull final List<Pair<Path, RecordingFile>> pdfData) {
        this.pdfData = pdfData;
        this.restart();
    }

    @Override
    protected Task<Void> createTask() {
        // The task receives the list held at creation time; a new store() call restarts the
        // service, which cancels the running copy.
        final StorePdfFileTask task = new StorePdfFileTask(this.pdfData);
        // A cancelled copy is intended (by restart()) and is not reported as an error.
        task.setOnFailed(e -> super.showError(e));
        return task;
    }

    /**
     * JavaFX {@link Task} to store local PDF recording {@link RecordingFile}s to another location.
     */
    private final class StorePdfFileTask extends Task<Void> {

        private final List<Pair<Path, RecordingFile>> pdfData;

        StorePdfFileTask(@Nonnull final List<Pair<Path, RecordingFile>> pdfData) {
            this.pdfData = pdfData;
        }

        @Override
        protected Void call() throws Exception {
            // Files are handled one after another; if one copy throws, the files already copied
            // stay in place and keep their audit messages, and the rest are skipped.
            for (final Pair<Path, RecordingFile> entry : this.pdfData) {
                final Path source = SemaFTServiceLocator.getService(IStorageManager.class).getLocalStoragePath(entry.getValue());
                // The ".pdf" ending is added if missing, so "report" is stored as "report.pdf".
                final Path target = StorePdfReportServiceTask.addFileEndingIfNeeded(entry.getKey());
                // An existing file at the target is overwritten.
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);

                final IAuditMessageService auditService = SemaFTServiceLocator.getService(IAuditMessageService.class);
                final AuditMessageFactory auditFactory = ServiceLookup.lookup(AuditMessageFactory.class);
                // Exactly one audit message is written per copied file, and only after its copy
                // succeeded.
                final AuditMessage message = auditFactory.createPdfExportMessage(entry.getValue().getRecording());
                auditService.storeAuditMessage(message);
            }

            return null;
        }
    }
}
