/*
 * Background JavaFX service that walks a folder tree and turns each regular file it recognises
 * into an import row. The folder is read from importPath when a task is created, so changing the
 * property affects only the next start. Files with a bin extension become rows without a
 * recording. Other files are offered to the recording file loader and kept only if it yields a
 * recording. Partial lists are published as the service value while the scan runs.
 */
package ch.schiller.semaft.activity.importexport.imp;

import ch.schiller.commons.io.IOUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.IRecordingFileLoader;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scans the import folder and its sub folders for importable files: card bin files and recording
 * files the recording file loader can read. The value grows while the scan runs.
 */
public final class ImportScanService extends Service<List<ImportFile>>
{
	private static final Logger LOG = LoggerFactory.getLogger(ImportScanService.class);

	private static final String CARDBIN_FILE_SUFFIX = "bin";

	private final ObjectProperty<Path> importPath = new SimpleObjectProperty<>();

	public ObjectProperty<Path> importPathProperty()
	{
		return importPath;
	}

	@Override
	protected Task<List<ImportFile>> createTask()
	{
		// Captured on the calling thread; the running task never reads the property again.
		final Path folder = importPath.get();
		return new Task<>()
		{
			@Override
			protected List<ImportFile> call() throws IOException
			{
				final List<ImportFile> found = new ArrayList<>();
				// A null or non-directory folder gives an empty result rather than an error.
				if (folder == null || !Files.isDirectory(folder))
				{
					return found;
				}
				final List<Path> files;
				try (Stream<Path> walk = Files.walk(folder))
				{
					// Sorting fixes the order rows appear in, e.g. a/1.bin before a/2.bin before
					// b/x.
					files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
				}
				for (final Path file : files)
				{
					// Cancelling stops after the current file, and the rows found so far are still
					// returned.
					if (isCancelled())
					{
						break;
					}
					final ImportFile importFile = createImportFile(file);
					if (importFile != null)
					{
						found.add(importFile);
						// A new list each time, so the value property reports every step.
						updateValue(new ArrayList<>(found));
					}
				}
				return found;
			}
		};
	}

	private static ImportFile createImportFile(Path file)
	{
		// The extension is compared ignoring case, so X.BIN and x.bin both become card rows
		// without being parsed.
		if (CARDBIN_FILE_SUFFIX.equals(IOUtils.getExtension(file).toLowerCase(Locale.ROOT)))
		{
			return new ImportFile(file);
		}
		try
		{
			final RecordingData data = ServiceLookup.lookup(IRecordingFileLoader.class).loadFile(file.toUri(), RecordingData.class);
			if (data != null && data.getRecording() != null)
			{
				return new ImportFile(file, data.getRecording());
			}
		}
		catch (final Exception ex)
		{
			// Any exception from the loader only skips the file, so one unreadable file does not
			// end the scan.
			LOG.debug("File [{}] is no importable recording", file, ex);
		}
		return null;
	}
}
