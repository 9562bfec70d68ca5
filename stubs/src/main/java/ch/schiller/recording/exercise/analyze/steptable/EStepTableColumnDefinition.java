package ch.schiller.recording.exercise.analyze.steptable;

// Stand-in for the missing library type ch.schiller.recording.exercise.analyze.steptable.EStepTableColumnDefinition, written from its callers.
public enum EStepTableColumnDefinition {
}
