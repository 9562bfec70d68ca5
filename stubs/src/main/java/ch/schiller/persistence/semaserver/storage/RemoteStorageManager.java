package ch.schiller.persistence.semaserver.storage;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.persistence.semaserver.SemaServerPersistence;
import ch.schiller.persistence.spi.storage.LocalFileCorruptException;
import ch.schiller.persistence.spi.storage.StorageException;
import ch.schiller.persistence.storage.LocalStorageManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.storage.RemoteStorageManager, written from
// its callers: the recording files on the server (stand-in: table RECORDING_FILE_DATA of the server's database, see
// SemaServerPersistence), read through a local copy in the storage folder that is downloaded when missing.
public class RemoteStorageManager extends LocalStorageManager
{
    private static final ExecutorService DOWNLOADS = Executors.newCachedThreadPool(r ->
    {
        final Thread thread = new Thread(r, "RemoteStorageDownload");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.Remote;
    }

    private static void update(final String sql, final Object... params) throws StorageException
    {
        final EntityManager em;
        try
        {
            em = SemaServerPersistence.createEntityManager();
        }
        catch (final RuntimeException ex)
        {
            throw new StorageException("Server storage not reachable", ex);
        }
        final EntityTransaction tx = em.getTransaction();
        try
        {
            tx.begin();
            final javax.persistence.Query query = em.createNativeQuery(sql);
            for (int i = 0; i < params.length; i++)
            {
                query.setParameter(i + 1, params[i]);
            }
            query.executeUpdate();
            tx.commit();
        }
        catch (final RuntimeException ex)
        {
            throw new StorageException("Server storage update failed", ex);
        }
        finally
        {
            if (tx.isActive())
            {
                tx.rollback();
            }
            em.close();
        }
    }

    @Override
    protected void fileStored(final RecordingFile recordingFile) throws IOException
    {
        final byte[] data = Files.readAllBytes(getLocalStoragePath(recordingFile));
        update("DELETE FROM RECORDING_FILE_DATA WHERE ID = ?1", recordingFile.getId());
        update("INSERT INTO RECORDING_FILE_DATA (ID, DATA) VALUES (?1, ?2)", recordingFile.getId(), data);
    }

    @Override
    protected void fileDeleted(final RecordingFile recordingFile)
    {
        try
        {
            update("DELETE FROM RECORDING_FILE_DATA WHERE ID = ?1", recordingFile.getId());
        }
        catch (final StorageException ex)
        {
            // The server keeps the file; it is no longer referenced by any recording.
        }
    }

    private byte[] download(final RecordingFile recordingFile) throws StorageException
    {
        final EntityManager em;
        try
        {
            em = SemaServerPersistence.createEntityManager();
        }
        catch (final RuntimeException ex)
        {
            throw new StorageException("Server storage not reachable", ex);
        }
        try
        {
            final List<?> rows = em.createNativeQuery("SELECT DATA FROM RECORDING_FILE_DATA WHERE ID = ?1").setParameter(1, recordingFile.getId())
                .getResultList();
            if (rows.isEmpty() || rows.get(0) == null)
            {
                throw new StorageException("Recording file " + recordingFile.getId() + " is not on the server");
            }
            final Object data = rows.get(0);
            if (data instanceof java.sql.Blob)
            {
                final java.sql.Blob blob = (java.sql.Blob) data;
                return blob.getBytes(1, (int) blob.length());
            }
            return (byte[]) data;
        }
        catch (final java.sql.SQLException | RuntimeException ex)
        {
            throw new StorageException("Download of recording file " + recordingFile.getId() + " failed", ex);
        }
        finally
        {
            em.close();
        }
    }

    /** The local copy, downloaded from the server first where it is missing or differs from the server's file. */
    @Override
    public Future<Path> getFileForRead(final RecordingFile recordingFile, final Consumer<ProgressEvent> progressListener)
    {
        return CompletableFuture.supplyAsync(() ->
        {
            try
            {
                final Path file = getLocalStoragePath(recordingFile);
                if (!isLocalCopyValid(recordingFile))
                {
                    if (progressListener != null)
                    {
                        progressListener.accept(new ProgressEvent(0));
                    }
                    final byte[] data = download(recordingFile);
                    Files.createDirectories(file.getParent());
                    Files.write(file, data);
                    if (!isLocalCopyValid(recordingFile))
                    {
                        throw new LocalFileCorruptException("Downloaded recording file " + file + " does not match its checksum");
                    }
                    writeManifest(recordingFile);
                }
                if (progressListener != null)
                {
                    progressListener.accept(new ProgressEvent(100));
                }
                return file;
            }
            catch (final IOException ex)
            {
                throw new java.util.concurrent.CompletionException(ex);
            }
        }, DOWNLOADS);
    }
}
