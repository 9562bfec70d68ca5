package ch.schiller.recording.exercise.ui;

// Stand-in for the missing library type ch.schiller.recording.exercise.ui.AverageLegendPane, written from its callers.
public class AverageLegendPane {
}
