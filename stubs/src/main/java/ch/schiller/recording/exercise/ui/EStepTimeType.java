package ch.schiller.recording.exercise.ui;

// Replacement for the missing library type ch.schiller.recording.exercise.ui.EStepTimeType, written from its callers:
// whether the recorder shows the elapsed or the remaining time of a stage.
public enum EStepTimeType
{
    Elapsed, Remaining
}
