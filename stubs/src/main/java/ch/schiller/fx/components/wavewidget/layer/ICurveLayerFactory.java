package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.ISignal;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory, written from
// its callers: makes the curve layer of a signal for a curve layout.
public interface ICurveLayerFactory<T extends AbstractEcgCurveLayer>
{
    T createCurveLayer(ISignal lead);
}
