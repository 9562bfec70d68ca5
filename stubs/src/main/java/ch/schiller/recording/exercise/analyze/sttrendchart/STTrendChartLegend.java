package ch.schiller.recording.exercise.analyze.sttrendchart;

// Stand-in for the missing library type ch.schiller.recording.exercise.analyze.sttrendchart.STTrendChartLegend, written from its callers.
public class STTrendChartLegend {
}
