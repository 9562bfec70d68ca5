package ch.schiller.persistence.semaserver;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingFileService;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.SemaServerRecordingFileService, written from its callers:
// the server's side of DatabaseRecordingFileService (server stand-in, see SemaServerPersistence).
public class SemaServerRecordingFileService extends DatabaseRecordingFileService
{
    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.Remote;
    }
}
