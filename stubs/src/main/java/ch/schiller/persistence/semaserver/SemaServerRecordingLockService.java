package ch.schiller.persistence.semaserver;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingLock;
import ch.schiller.persistence.spi.IRecordingLockService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;

import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.SemaServerRecordingLockService, written from
// its callers: the edit locks of the recordings on the server (stand-in: its database, see SemaServerPersistence).
public class SemaServerRecordingLockService implements IRecordingLockService
{
    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.Remote;
    }

    private static <T> T inTransaction(final Function<EntityManager, T> work)
    {
        final EntityManager em = SemaServerPersistence.createEntityManager();
        final EntityTransaction tx = em.getTransaction();
        try
        {
            tx.begin();
            final T result = work.apply(em);
            tx.commit();
            return result;
        }
        catch (final javax.persistence.PersistenceException ex)
        {
            throw new PersistenceException("Recording lock failed", ex);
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

    private static Recording find(final EntityManager em, final String recordingUUID)
    {
        final Recording recording = em.find(Recording.class, recordingUUID);
        if (recording == null)
        {
            throw new PersistenceException("Recording " + recordingUUID + " doesn't exist on the server");
        }
        return recording;
    }

    @Override
    public RecordingLock lockRecording(final String recordingUUID, final String username, final String deviceId)
    {
        return inTransaction(em ->
        {
            final Recording recording = find(em, recordingUUID);
            if (recording.getLock() == null)
            {
                final RecordingLock lock = new RecordingLock();
                lock.setUser(username);
                lock.setDeviceId(deviceId);
                lock.setLockTime(ZonedDateTime.now());
                recording.setLock(lock);
            }
            return recording.getLock();
        });
    }

    @Override
    public void unlockRecording(final String recordingUUID, final String username, final String deviceId)
    {
        inTransaction(em ->
        {
            final Recording recording = find(em, recordingUUID);
            if (recording.getLock() != null && Objects.equals(recording.getLock().getUser(), username))
            {
                recording.setLock(null);
            }
            return null;
        });
    }

    @Override
    public boolean forceUnlockRecording(final String recordingUUID)
    {
        return inTransaction(em ->
        {
            final Recording recording = find(em, recordingUUID);
            final boolean locked = recording.getLock() != null;
            recording.setLock(null);
            return locked;
        });
    }
}
