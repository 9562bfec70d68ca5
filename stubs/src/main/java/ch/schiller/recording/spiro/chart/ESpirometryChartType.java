package ch.schiller.recording.spiro.chart;

// Stand-in for the missing library type ch.schiller.recording.spiro.chart.ESpirometryChartType, written from its callers.
public enum ESpirometryChartType {
}
