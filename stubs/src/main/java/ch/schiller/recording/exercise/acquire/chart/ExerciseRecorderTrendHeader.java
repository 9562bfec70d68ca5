package ch.schiller.recording.exercise.acquire.chart;

// Stand-in for the missing library type ch.schiller.recording.exercise.acquire.chart.ExerciseRecorderTrendHeader, written from its callers.
public class ExerciseRecorderTrendHeader {
}
