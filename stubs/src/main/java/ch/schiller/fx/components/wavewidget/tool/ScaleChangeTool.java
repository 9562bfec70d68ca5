package ch.schiller.fx.components.wavewidget.tool;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool, written from its callers.
public interface ScaleChangeTool {
}
