package ch.schiller.recording.exercise.analyze.summarychart;

// Stand-in for the missing library type ch.schiller.recording.exercise.analyze.summarychart.ExerciseSummaryChart, written from its callers.
public class ExerciseSummaryChart {
}
