package ch.schiller.semaft.recording.analyze;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.semaft.base.SemaFTServiceLocator;

public final class RecordingReadSupport
{
  private RecordingReadSupport ()
  {
    /* utility class */
  }

  /**
   * Mark the recording as read. Only if the recording is not already read, the
   * {@link IRecordingService#markRecordingAsRead(String)} is called and the changed recording is fired
   * again.
   *
   * @param recordingModel
   *          the recording model, never <code>null</code>
   */
  public static <T extends IRecordingModel & IChangedRecordingsModel> void markRecordingAsRead (T recordingModel)
  {
    // An already read recording triggers no service call and no event.
    if (!recordingModel.readStateProperty ().get ()) {
      SemaFTServiceLocator.getService (IRecordingService.class).markRecordingAsRead (recordingModel.recordingUUIDProperty ()
          .get ());
      // The model state is set before the reload, so the check below sees the read state.
      recordingModel.readStateProperty ().set (true);
      // get the recording with the now read state and fire an event
      Recording changed = SemaFTServiceLocator.getService (IRecordingService.class)
          .getRecording (recordingModel.recordingUUIDProperty ().get ());
      // Nothing is published if the reload returns null.
      if (changed != null && recordingModel.readStateProperty ().get ()) {
        recordingModel.getChangedRecordings ().add (changed);
      }
    }
  }
}
