package ch.schiller.recording.ui;

// Stand-in for the missing library type ch.schiller.recording.ui.MissingMandatoryValueDialog, written from its callers.
public class MissingMandatoryValueDialog {
}
