package ch.schiller.fx.components.wavewidget.layer;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer, written from its callers.
public enum ECGCurveLayer {
}
