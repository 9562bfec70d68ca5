package ch.schiller.semaft.recording.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ui.Dialogs;

/**
 * Support class to show an dialog, if the current recording is rejected.
 */
public final class RecordingRejectedDialog
{
  /**
   * Utility class; it is never instantiated.
   */
  private RecordingRejectedDialog ()
  {}

  /**
   * Show an dialog with the information that the recording is rejected, if the given recording state
   * indicated that the recording is rejected.
   *
   * @param recordingState
   *          the current recording state, use <code>null</code> if no recording is selected (no
   *          dialog is shown)
   */
  public static void showRejectDialogIfNeeded (ERecordingState recordingState)
  {
    // A null state, or any state other than Rejected, returns without showing a dialog.
    if (recordingState != ERecordingState.Rejected) {
      return;
    }

    Dialogs.showWarning (I18N.translate (RecordingRejectedDialog.class, "RecordingRejectedSupport.Rejected.Title"),
        I18N.translate (RecordingRejectedDialog.class, "RecordingRejectedSupport.Rejected.Text"),
        "RejectedRecordingDialog");
  }
}
