package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.ISampleList;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer, written from its
// callers: the curve layer of an ECG lead.
public class ECGCurveLayer extends AbstractEcgCurveLayer
{
    public ECGCurveLayer(ISignal signal)
    {
        super(signal);
    }

    @Override
    protected boolean isSimulationFlagSet(ISampleList sampleList, int index)
    {
        return sampleList.isMarkerSet(index, EMarker.SIMULATION);
    }
}
