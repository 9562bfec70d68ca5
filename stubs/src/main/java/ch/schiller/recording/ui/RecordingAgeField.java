package ch.schiller.recording.ui;

// Stand-in for the missing library type ch.schiller.recording.ui.RecordingAgeField, written from its callers.
public class RecordingAgeField {
}
