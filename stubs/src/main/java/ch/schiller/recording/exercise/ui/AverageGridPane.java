package ch.schiller.recording.exercise.ui;

// Stand-in for the missing library type ch.schiller.recording.exercise.ui.AverageGridPane, written from its callers.
public class AverageGridPane {
}
