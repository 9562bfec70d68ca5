package ch.schiller.fx.components.wavewidget.layer;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory, written from its callers.
public class DefaultCurveLayerFactory<T> {
}
