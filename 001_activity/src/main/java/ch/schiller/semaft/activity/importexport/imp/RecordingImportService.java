/*
 * Runs a batch import of recording files as a JavaFX Service. On each start, createTask captures
 * the current option flags, event handler and storage manager into a fresh task, and passes the
 * service's file list as a read-only view rather than a copy. The task walks the files in list
 * order and skips any that are unselected or not Ready. Files whose extension is bin go to cardbin
 * import and all others to recording import. After each file it publishes the growing result list.
 * Progress and failures are also posted as ImportEvents on the FX application thread.
 */
package ch.schiller.semaft.activity.importexport.imp;

import ch.schiller.commons.I18N;
import ch.schiller.commons.io.IOUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.ICardBinFileHandler;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.semaft.activity.importexport.EImportExportState;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.event.EventType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecordingImportService extends Service<List<ImportFileResult>>
{
	private static final Logger LOG = LoggerFactory.getLogger(RecordingImportService.class);

	private final ObservableList<ImportFile> importFiles = FXCollections.observableArrayList();

	private final ObjectProperty<IStorageManager> storageManager = new SimpleObjectProperty<>();

	private final BooleanProperty skipShortRecordings = new SimpleBooleanProperty();

	private final BooleanProperty formatCardBin = new SimpleBooleanProperty();

	private final ObjectProperty<EventHandler<ImportEvent>> onImportEvent = new SimpleObjectProperty<>();

	public ObjectProperty<IStorageManager> storageManagerProperty()
	{
		return storageManager;
	}

	public BooleanProperty skipShortRecordingsProperty()
	{
		return skipShortRecordings;
	}

	public BooleanProperty formatCardBinProperty()
	{
		return formatCardBin;
	}

	public ObservableList<ImportFile> getImportFiles()
	{
		return importFiles;
	}

	public ObjectProperty<EventHandler<ImportEvent>> onImportEventProperty()
	{
		return onImportEvent;
	}

	@Override
	protected Task<List<ImportFileResult>> createTask()
	{
		// Flags, handler and storage manager are read here, once per run, so changing them while a
		// task runs affects only the next start. A null storage manager makes the task constructor
		// throw.
		return new RecordingImportTask(importFiles, skipShortRecordings.get(), formatCardBin.get(), onImportEvent.get(), storageManager.get());
	}

	private static class RecordingImportTask extends Task<List<ImportFileResult>>
	{
		private static final String CARDBIN_FILE_SUFFIX = "bin";

		private final List<ImportFile> filesToImport;

		private final boolean skipShortRecordings;

		private final boolean formatCardBin;

		private final EventHandler<ImportEvent> eventHandler;

		private final IStorageManager storageManager;

		RecordingImportTask(List<ImportFile> filesToImport, boolean skipShortRecordings, boolean formatCardBin, EventHandler<ImportEvent> eventHandler, IStorageManager storageManager)
		{
			// Collections.unmodifiableList wraps the observable list without copying it. The loop
			// therefore reads the service's list as it is during the run.
			this.filesToImport = Collections.unmodifiableList(filesToImport);

			this.skipShortRecordings = skipShortRecordings;
			this.formatCardBin = formatCardBin;
			this.eventHandler = eventHandler;

			this.storageManager = Objects.requireNonNull(storageManager);
		}

		@Override
		protected List<ImportFileResult> call() throws Exception
		{
			final List<ImportFileResult> results = new ArrayList<>();

			for (final ImportFile importFile : this.filesToImport)
			{
				// Cancellation is checked only between files, so a file already being imported
				// finishes first.
				if (isCancelled())
				{
					break;
				}

				// Skips a file when its selected flag is off or its state is anything other than
				// Ready. Skipped files add no result and trigger no value update.
				if (!importFile.selectedProperty().get() || importFile.stateProperty().get() != EImportExportState.Ready)
				{
					// Path is not selected or not ready for import
					continue;
				}

				// Different import method depending if sema3 or cardbin file
				if (isCardBin(importFile.getPath()))
				{
					// Both import methods catch their own exceptions and return an error result
					// instead of throwing. One failing file therefore does not stop the rest of
					// the batch.
					results.add(importCardBin(importFile));
				}
				else
				{
					results.add(importRecording(importFile));
				}

				// Publishes a copy so the list handed to the value property is not changed by
				// later additions. Example: with three files where the second is unselected,
				// updates are published after the first (size 1) and third (size 2).
				this.updateValue(new ArrayList<>(results));
			}

			return results;
		}

		private boolean isCardBin(Path filePath)
		{
			// The extension is lower-cased with the root locale before comparing, so an extension
			// BIN also matches bin.
			final String extension = IOUtils.getExtension(filePath).toLowerCase(Locale.ROOT);

			return CARDBIN_FILE_SUFFIX.equals(extension);
		}

		private void fireImportEvent(ImportFile importFile, EventType<ImportEvent> eventType)
		{
			this.fireImportEvent(new ImportEvent(eventType, importFile.getPath()));
		}

		private void fireImportEvent(ImportFile importFile, EventType<ImportEvent> eventType, String eventMessage)
		{
			this.fireImportEvent(new ImportEvent(eventType, importFile.getPath(), eventMessage));
		}

		/**
		 * With no handler set, events are dropped. Otherwise each is posted with
		 * Platform.runLater, which runs them on the FX thread in the order they were posted.
		 */
		private void fireImportEvent(ImportEvent event)
		{
			if (eventHandler != null)
			{
				Platform.runLater(() -> {
					this.eventHandler.handle(event);
				});
			}
		}

		/**
		 * Derives the patient from the file's visit. With no visit, both are passed to
		 * importCardbin as null, so unlike importRecording a cardbin file without a visit is not
		 * rejected here.
		 */
		private ImportFileResult importCardBin(ImportFile importFile)
		{
			final Path path = importFile.getPath();
			final Visit visit = importFile.getVisit();
			final Patient patient = (visit != null) ? importFile.getVisit().getPatient() : null;

			try
			{
				fireImportEvent(importFile, ImportEvent.IMPORT_PROCESSING);

				this.storageManager.importCardbin(path, patient, visit, skipShortRecordings);

				fireImportEvent(importFile, ImportEvent.IMPORT_DONE);
			}
			catch (final Exception e)
			{
				// Any failure of the import itself returns an error result at once, so formatting
				// is never attempted for a file that did not import.
				LOG.error("Import of cardbin file {} failed", path, e);

				String errorMessage = I18N.translate(RecordingImportTask.class, "RecordingImportTask.ImportCardBinError");
				errorMessage = createErrorMessage(importFile, errorMessage);

				fireImportEvent(importFile, ImportEvent.IMPORT_ERROR, errorMessage);
				return ImportFileResult.error(path, errorMessage);
			}

			// Formatting runs only after a successful import. If it fails with an IOException,
			// only an IMPORT_MESSAGE is sent and the result stays a success.
			if (formatCardBin)
			{
				try
				{
					final ICardBinFileHandler cardBinFileHandler = ServiceLookup.lookup(ICardBinFileHandler.class);

					cardBinFileHandler.formatCardBin(path);
				}
				catch (final IOException e)
				{
					LOG.error("Formatting of cardbin file [{}] failed", path, e);

					String errorMessage = I18N.translate(RecordingImportTask.class, "RecordingImportTask.FormatCardBinError");
					errorMessage = createErrorMessage(importFile, errorMessage);

					this.fireImportEvent(new ImportEvent(ImportEvent.IMPORT_MESSAGE, importFile.getPath(), errorMessage));
				}
			}

			return ImportFileResult.success(path);
		}

		/**
		 * Example: a file with no visit throws IllegalStateException inside the try. No specific
		 * catch matches it, so it falls through to the general catch and is reported with the
		 * GeneralError text.
		 */
		private ImportFileResult importRecording(ImportFile importFile)
		{
			final Path path = importFile.getPath();

			try
			{
				// Anonymous sema 3 recordings are not allowed to be imported
				if (importFile.getVisit() == null)
				{
					throw new IllegalStateException("Anonymous sema 3 recordings are not allowed to be imported");
				}

				fireImportEvent(importFile, ImportEvent.IMPORT_PROCESSING);

				storageManager.importRecording(importFile.getRecording(), path);

				fireImportEvent(importFile, ImportEvent.IMPORT_DONE);
			}
			catch (final AccessDeniedException e)
			{
				LOG.error("File [{}] could not have been accessed", path, e);

				String errorMessage = I18N.translate(RecordingImportTask.class, "RecordingImportTask.AccessDeniedError");
				errorMessage = createErrorMessage(importFile, errorMessage);

				fireImportEvent(importFile, ImportEvent.IMPORT_ERROR, errorMessage);
				return ImportFileResult.error(path, errorMessage);
			}
			catch (final FileAlreadyExistsException e)
			{
				LOG.error("File {} cannot be imported, it already exists", path, e);

				String errorMessage = I18N.translate(RecordingImportTask.class, "RecordingImportTask.FileExistsError");
				errorMessage = createErrorMessage(importFile, errorMessage);

				fireImportEvent(importFile, ImportEvent.IMPORT_ERROR, errorMessage);
				return ImportFileResult.error(path, errorMessage);
			}
			catch (final Exception e)
			{
				LOG.error("Import of file {} failed", path, e);

				String errorMessage = I18N.translate(RecordingImportTask.class, "RecordingImportTask.GeneralError");
				errorMessage = createErrorMessage(importFile, errorMessage);

				fireImportEvent(importFile, ImportEvent.IMPORT_ERROR, errorMessage);
				return ImportFileResult.error(path, errorMessage);
			}

			return ImportFileResult.success(path);
		}

		/**
		 * Wraps the specific reason into the BaseError text together with the file's name only,
		 * without its directory.
		 */
		private String createErrorMessage(ImportFile importFile, String errorMessage)
		{
			return I18N.translate(RecordingImportTask.class, "RecordingImportTask.BaseError", importFile.getPath().getFileName(), errorMessage);
		}
	}
}
