package ch.schiller.fx.components.dialog;

// Stand-in for the missing library type ch.schiller.fx.components.dialog.CancelOngoingRecordingDialog, written from its callers.
public class CancelOngoingRecordingDialog {
}
