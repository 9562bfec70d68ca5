package ch.schiller.semaft.recording.analyze;

/**
 * A single method, so a lambda can be passed wherever a listener is expected.
 */
@FunctionalInterface
public interface IRecordingSelectionListener
{
  /**
   * Call this method with the UUID of a recording if one was selected.
   *
   * @param recordingUUID
   *          the uuid of the recording
   */
  void recordingSelected (String recordingUUID);
}
