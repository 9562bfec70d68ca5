package ch.schiller.fx.components.wavewidget.layout.curvelayout;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout, written from its callers.
public class GridLayerLayout {
}
