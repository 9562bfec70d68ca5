package ch.schiller.persistence.semaserver;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;

import java.io.IOException;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.SemaServerRecordingService, written from its callers:
// the server's side of DatabaseRecordingService, the same persistence code working on the server stand-in's database
// (see SemaServerPersistence).
public class SemaServerRecordingService extends DatabaseRecordingService
{
    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.Remote;
    }

    @Override
    protected EntityManagerFactory getEntityManagerFactory()
    {
        return SemaServerPersistence.getEntityManagerFactory();
    }

    /** A recording the server holds is synced; the caller's recording keeps its state, for a local store should this one fail. */
    @Override
    public void storeRecording(final Recording recording, final RecordingData recordingData) throws IOException
    {
        super.storeRecording(recording, recordingData);
        markRecordingSyncState(recording.getId(), ERecordingSyncState.Synced);
    }
}
