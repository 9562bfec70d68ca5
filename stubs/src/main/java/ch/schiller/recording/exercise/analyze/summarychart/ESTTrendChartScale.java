package ch.schiller.recording.exercise.analyze.summarychart;

// Stand-in for the missing library type ch.schiller.recording.exercise.analyze.summarychart.ESTTrendChartScale, written from its callers.
public enum ESTTrendChartScale {
}
