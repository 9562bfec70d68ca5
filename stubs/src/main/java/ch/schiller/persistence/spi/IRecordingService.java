package ch.schiller.persistence.spi;

import ch.schiller.commons.service.ISchillerService;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.criteria.Query;

import java.io.IOException;
import java.util.List;

// Stand-in for the missing library type ch.schiller.persistence.spi.IRecordingService, written from its callers.
public interface IRecordingService extends ISchillerService
{
    /** Stores a new recording in its (already stored) visit, with its data written as SEMA3 file. */
    void storeRecording(Recording recording, RecordingData recordingData) throws IOException;

    /**
     * Updates the recording; a non-null interpretation is added as the latest one, non-null data
     * replaces the SEMA3 file.
     */
    void updateRecording(Recording recording, Interpretation interpretation, RecordingData recordingData) throws IOException;

    void reassignRecording(String reassignRecordingUUID, String targetVisitUUID, Long targetWorkitemJobId);

    void deleteRecording(Recording recording);

    List<SimpleRecording> getSimpleRecordingList(Query<Recording> query);

    long getNumberOfObjects(Query<Recording> query);

    Recording getRecording(String recordingUID);

    void markRecordingAsRead(String recordingUID);

    void rejectRecording(String recordingUID, ResponsiblePerson rejector);
}
