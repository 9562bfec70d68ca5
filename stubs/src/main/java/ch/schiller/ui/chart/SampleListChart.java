package ch.schiller.ui.chart;

// Stand-in for the missing library type ch.schiller.ui.chart.SampleListChart, written from its callers.
public class SampleListChart {
}
