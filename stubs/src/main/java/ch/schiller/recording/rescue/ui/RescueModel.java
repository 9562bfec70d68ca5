package ch.schiller.recording.rescue.ui;

// Stand-in for the missing library type ch.schiller.recording.rescue.ui.RescueModel, written from its callers.
public class RescueModel {
}
