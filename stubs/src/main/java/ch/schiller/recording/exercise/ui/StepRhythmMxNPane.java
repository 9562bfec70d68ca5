package ch.schiller.recording.exercise.ui;

// Stand-in for the missing library type ch.schiller.recording.exercise.ui.StepRhythmMxNPane, written from its callers.
public class StepRhythmMxNPane {
}
