package ch.schiller.recording.rescue.ui;

// Stand-in for the missing library type ch.schiller.recording.rescue.ui.IRescueModel, written from its callers.
public interface IRescueModel {
}
