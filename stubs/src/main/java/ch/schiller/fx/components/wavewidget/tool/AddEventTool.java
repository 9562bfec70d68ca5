package ch.schiller.fx.components.wavewidget.tool;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.AddEventTool, written from its callers.
public class AddEventTool {
}
