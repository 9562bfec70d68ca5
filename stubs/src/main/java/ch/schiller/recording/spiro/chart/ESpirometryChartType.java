package ch.schiller.recording.spiro.chart;

// Replacement for the missing library type ch.schiller.recording.spiro.chart.ESpirometryChartType, written from its
// callers. The spirometry curves: flow over volume, and volume over time.
public enum ESpirometryChartType
{
    FV,
    VT
}
