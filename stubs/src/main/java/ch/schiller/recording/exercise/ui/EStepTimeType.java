package ch.schiller.recording.exercise.ui;

// Stand-in for the missing library type ch.schiller.recording.exercise.ui.EStepTimeType, written from its callers.
public enum EStepTimeType {
}
