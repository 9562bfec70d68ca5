package ch.schiller.fx.components.wavewidget.layer;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.EventMarkerPane, written from its callers.
public class EventMarkerPane {
}
