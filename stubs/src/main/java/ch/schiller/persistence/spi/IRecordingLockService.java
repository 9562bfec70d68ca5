package ch.schiller.persistence.spi;

import ch.schiller.commons.service.ISchillerService;
import ch.schiller.ecg.pdms.model.RecordingLock;

// Stand-in for the missing library type ch.schiller.persistence.spi.IRecordingLockService, written from its callers.
public interface IRecordingLockService extends ISchillerService
{
    /** Locks the recording for the user, or returns the lock someone already holds. */
    RecordingLock lockRecording(String recordingUUID, String username, String deviceId);

    /** Removes the lock if the user holds it. */
    void unlockRecording(String recordingUUID, String username, String deviceId);

    /** Removes any lock of the recording; true if there was one. */
    boolean forceUnlockRecording(String recordingUUID);
}
