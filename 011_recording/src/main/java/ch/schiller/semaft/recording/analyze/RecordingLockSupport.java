package ch.schiller.semaft.recording.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingLock;
import ch.schiller.persistence.spi.IRecordingLockService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaserver.util.ServerConnectionUtil;

import java.util.Objects;

public class RecordingLockSupport
{

  private RecordingLockSupport ()
  {
    // utility class
  }

  /**
   * Lock a recording for editing. This method should be called, once the user wants to edit the
   * recording.
   * <p>
   * The lock is taken for the currently logged in user and the current device.
   * <p>
   * The lock is <em>only</em> set if the recording is not locked yet, the sync state is not
   * {@link ERecordingSyncState#SyncDelayed} and the server is reachable and the server version is
   * valid (see {@link ServerConnectionUtil#isServerReachableAndVersionValid()}).
   * <p>
   * <em>Note:</em>This method does not unlock locked recordings automatically. All locked
   * recordings must be unlocked using {@link #unlockRecording(IRecordingModel)} once the recordings
   * are not used anymore.
   *
   * @param recordingModel
   *          the recording model, never <code>null</code>
   */
  public static void lockRecording (IRecordingModel recordingModel)
  {
    // Any lock already in the model prevents a new request, whoever holds it.
    if (recordingModel.recordingLockProperty ().get () != null) {
      // already locked
      return;
    }
    // With delayed sync, no lock is ever requested.
    if (recordingModel.syncStateProperty ().get () == ERecordingSyncState.SyncDelayed) {
      // delayed sync is active, locking is disabled!
      return;
    }

    String username = ServiceLookup.lookup (ISecuritySubject.class).getPrincipal ();

    // If the server is unreachable or its version is invalid, the model stays unlocked and no
    // error is raised.
    if (ServerConnectionUtil.isServerReachableAndVersionValid ()) {
      RecordingLock lock = ServiceLookup.lookup (IRecordingLockService.class)
          .lockRecording (recordingModel.recordingUUIDProperty ().get (), username, ServiceLookup.lookup (IDeviceInfo.class)
              .getDeviceId ());
      // The model stores whatever the lock service returns.
      recordingModel.recordingLockProperty ().set (lock);
    }
  }


  /**
   * Unlocks the locked recording. This method should be called, once the user finishes editing the
   * recording.
   * <p>
   * Only the user who is set as locking user of the recording can unlock it. Otherwise the lock is
   * kept.
   * <p>
   * The lock is <em>only</em> unset if the server is reachable and the server version is valid (see
   * {@link ServerConnectionUtil#isServerReachableAndVersionValid()}), the locking user is the current
   * user and the sync mode is not
   * {@link ch.schiller.ecg.pdms.model.ERecordingSyncState#SyncDelayed}.
   *
   * @param recordingModel
   *          the model of the recording which was locked, never <code>null</code>
   */
  public static <T extends IRecordingModel & IChangedRecordingsModel> void unlockRecording (T recordingModel)
  {
    // With delayed sync the lock is kept, matching lockRecording.
    if (recordingModel.syncStateProperty ().get () == ERecordingSyncState.SyncDelayed) {
      // delayed sync is active, locking is disabled!
      return;
    }

    RecordingLock lock = recordingModel.recordingLockProperty ().get ();
    String username = ServiceLookup.lookup (ISecuritySubject.class).getPrincipal ();
    // The lock owner is compared with the current principal. A lock held by someone else is left
    // in place.
    if (lock != null && Objects.equals (lock.getUser (), username)) {
      // only the user who locked the recording can unlock it
      if (ServerConnectionUtil.isServerReachableAndVersionValid ()) {
        ServiceLookup.lookup (IRecordingLockService.class).unlockRecording (recordingModel.recordingUUIDProperty ().get (),
            username,
            ServiceLookup.lookup (IDeviceInfo.class).getDeviceId ());
        // reload the recording and publish it as changed once the lock is gone
        Recording changed = SemaFTServiceLocator.getService (IRecordingService.class)
            .getRecording (recordingModel.recordingUUIDProperty ().get ());
        // The recording is published only if the reloaded copy has no lock. The model's own lock
        // property is not cleared here.
        if (changed != null && changed.getLock () == null) {
          recordingModel.getChangedRecordings ().add (changed);
        }
      }
    }
  }

}
