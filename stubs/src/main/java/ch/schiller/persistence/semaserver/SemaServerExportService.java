package ch.schiller.persistence.semaserver;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.persistence.spi.IServerExportService;
import ch.schiller.persistence.spi.storage.IStorageManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.SemaServerExportService, written from its
// callers: the server's export of a recording to its export folder (stand-in: the files of the recording, taken from
// the server storage, copied into the folder "export" of the storage folder).
public class SemaServerExportService implements IServerExportService
{
    private static final Logger LOG = LoggerFactory.getLogger(SemaServerExportService.class);

    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.Remote;
    }

    @Override
    public boolean exportRecording(final String recordingUUID)
    {
        final Recording recording = new SemaServerRecordingService().getRecording(recordingUUID);
        final IStorageManager storage = ServiceLookup.lookupService(IStorageManager.class, EServiceType.Remote);
        if (recording == null || storage == null || recording.getRecordingFiles().isEmpty())
        {
            return false;
        }
        try
        {
            for (final RecordingFile file : recording.getRecordingFiles())
            {
                final Path source = storage.getFileForRead(file, null).get();
                final Path exportDir = source.getParent().resolve("export");
                Files.createDirectories(exportDir);
                Files.copy(source, exportDir.resolve(source.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        }
        catch (final IOException | ExecutionException ex)
        {
            LOG.error("Server export of recording [{}] failed", recordingUUID, ex);
            return false;
        }
        catch (final InterruptedException ex)
        {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
