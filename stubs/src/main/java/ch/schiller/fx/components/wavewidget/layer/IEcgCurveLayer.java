package ch.schiller.fx.components.wavewidget.layer;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer, written from its callers.
public interface IEcgCurveLayer {
}
