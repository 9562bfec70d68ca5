package ch.schiller.fx.components.wavewidget.layout;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layout.StackedLayerLayout, written from its callers.
public class StackedLayerLayout {
}
