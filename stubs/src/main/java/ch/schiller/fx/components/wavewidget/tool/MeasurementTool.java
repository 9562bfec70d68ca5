package ch.schiller.fx.components.wavewidget.tool;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.MeasurementTool, written from its callers.
public class MeasurementTool {
}
