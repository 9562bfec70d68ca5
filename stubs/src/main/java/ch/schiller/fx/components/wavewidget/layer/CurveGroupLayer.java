package ch.schiller.fx.components.wavewidget.layer;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer, written from its callers.
public class CurveGroupLayer {
}
