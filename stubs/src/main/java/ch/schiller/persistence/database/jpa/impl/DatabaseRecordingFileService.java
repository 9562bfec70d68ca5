package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.commons.service.ISchillerService;
import ch.schiller.ecg.pdms.model.RecordingFile;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseRecordingFileService, written from its callers:
// the file entries of the recordings in the local database.
public class DatabaseRecordingFileService implements ISchillerService
{
    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.Local;
    }

    protected EntityManagerFactory getEntityManagerFactory()
    {
        return JpaSupport.localFactory();
    }

    public RecordingFile getRecordingFile(final String recordingFileUID)
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> em.find(RecordingFile.class, recordingFileUID));
    }
}
