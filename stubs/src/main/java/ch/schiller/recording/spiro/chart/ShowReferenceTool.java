package ch.schiller.recording.spiro.chart;

// Stand-in for the missing library type ch.schiller.recording.spiro.chart.ShowReferenceTool, written from its callers.
public class ShowReferenceTool {
}
