package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingReadState;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.persistence.storage.LocalStorageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService, written from its callers:
// the recordings of the local database, their data kept as SEMA3 files by the storage manager of the same side.
public class DatabaseRecordingService implements IRecordingService
{
    public EServiceType getServiceType()
    {
        return EServiceType.Local;
    }

    protected EntityManagerFactory getEntityManagerFactory()
    {
        return JpaSupport.localFactory();
    }

    /** The storage manager of the same side (local or server). */
    protected LocalStorageManager getStorageManager()
    {
        final IStorageManager manager = ServiceLookup.lookupService(IStorageManager.class, getServiceType());
        if (!(manager instanceof LocalStorageManager))
        {
            throw new PersistenceException("No storage manager available");
        }
        return (LocalStorageManager) manager;
    }

    private Recording merge(final Recording recording)
    {
        if (recording.getId() == null)
        {
            recording.setId(UUID.randomUUID().toString());
        }
        return JpaSupport.write(getEntityManagerFactory(), em ->
        {
            JpaSupport.ensureStored(em, recording.getVisit());
            return em.merge(recording);
        });
    }

    @Override
    public void storeRecording(final Recording recording, final RecordingData recordingData) throws IOException
    {
        if (recording.getId() == null)
        {
            recording.setId(UUID.randomUUID().toString());
        }
        if (recordingData != null)
        {
            getStorageManager().storeRecordingData(recording, recordingData);
        }
        merge(recording);
    }

    @Override
    public void updateRecording(final Recording recording, final Interpretation interpretation, final RecordingData recordingData)
        throws IOException
    {
        if (getRecording(recording.getId()) == null)
        {
            throw new PersistenceException("Recording no longer available");
        }
        if (interpretation != null && !recording.getInterpretations().contains(interpretation))
        {
            recording.addInterpretation(interpretation);
        }
        if (recordingData != null)
        {
            getStorageManager().storeRecordingData(recording, recordingData);
        }
        // the caller goes on with the stored interpretations, each once (an edited one comes on top of its stored
        // version), with their ids, not with copies that a later update would store again under a new id
        recording.setInterpretations(new ArrayList<>(new LinkedHashSet<>(merge(recording).getInterpretations())));
    }

    @Override
    public void reassignRecording(final String reassignRecordingUUID, final String targetVisitUUID, final Long targetWorkitemJobId)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            final Recording recording = em.find(Recording.class, reassignRecordingUUID);
            final Visit target = em.find(Visit.class, targetVisitUUID);
            if (recording == null || target == null)
            {
                throw new PersistenceException("Recording or target visit doesn't exist");
            }
            if (recording.getVisit() != null)
            {
                recording.getVisit().removeRecording(recording);
            }
            target.addRecording(recording);
            recording.setJobId(targetWorkitemJobId);
        });
    }

    @Override
    public void deleteRecording(final Recording recording)
    {
        final Recording stored = getRecording(recording.getId());
        if (stored == null)
        {
            throw new PersistenceException("Recording doesn't exist");
        }
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            final Recording managed = em.find(Recording.class, recording.getId());
            if (managed.getVisit() != null)
            {
                managed.getVisit().removeRecording(managed);
            }
            em.remove(managed);
        });
        getStorageManager().deleteFiles(stored);
    }

    @Override
    public List<SimpleRecording> getSimpleRecordingList(final Query<Recording> query)
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> JpaSupport.toSimpleRecordings(JpaSupport.list(em, query)));
    }

    @Override
    public long getNumberOfObjects(final Query<Recording> query)
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> JpaSupport.count(em, query));
    }

    @Override
    public Recording getRecording(final String recordingUID)
    {
        return recordingUID == null ? null : JpaSupport.read(getEntityManagerFactory(), em -> em.find(Recording.class, recordingUID));
    }

    private void change(final String recordingUID, final Consumer<Recording> change)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            final Recording recording = em.find(Recording.class, recordingUID);
            if (recording == null)
            {
                throw new PersistenceException("Recording doesn't exist");
            }
            change.accept(recording);
        });
    }

    @Override
    public void markRecordingAsRead(final String recordingUID)
    {
        change(recordingUID, r -> r.setMarkAsRead(ERecordingReadState.READ.getByte()));
    }

    /** The recording is rejected; the rejecting person is kept as the one who decided on it. */
    @Override
    public void rejectRecording(final String recordingUID, final ResponsiblePerson rejector)
    {
        change(recordingUID, r ->
        {
            r.setRecordingState(ERecordingState.Rejected);
            r.setValidatedBy(rejector);
        });
    }

    public Recording getRecordingByJobID(final Long jobId)
    {
        return JpaSupport.read(getEntityManagerFactory(),
                               em -> JpaSupport.single(em, "SELECT r FROM Recording r WHERE r.jobId = ?1 ORDER BY r.startTime DESC", Recording.class, jobId));
    }

    public void markRecordingSyncState(final String recordingUID, final ERecordingSyncState syncState)
    {
        change(recordingUID, r -> r.setSynced(syncState));
    }
}
