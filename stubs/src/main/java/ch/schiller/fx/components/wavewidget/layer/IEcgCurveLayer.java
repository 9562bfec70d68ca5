package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.canvas.IDrawingLayer;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer, written from its
// callers: a layer drawing the samples of one signal as a curve.
public interface IEcgCurveLayer extends IDrawingLayer
{
    ISignal getSignal();

    ISampleList getSamples();

    SamplingFrequency getSamplingFrequency();

    void setTitleVAlign(EVerticalAlign align);
}
