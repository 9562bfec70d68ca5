package ch.schiller.recording.exercise.acquire.chart;

// Stand-in for the missing library type ch.schiller.recording.exercise.acquire.chart.LactateChartLegend, written from its callers.
public class LactateChartLegend {
}
