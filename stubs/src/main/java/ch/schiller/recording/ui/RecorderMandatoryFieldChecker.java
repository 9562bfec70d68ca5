package ch.schiller.recording.ui;

// Stand-in for the missing library type ch.schiller.recording.ui.RecorderMandatoryFieldChecker, written from its callers.
public class RecorderMandatoryFieldChecker {
}
