package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import javafx.beans.property.IntegerProperty;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layout.curvelayout.SequenceGridLayerLayout,
// written from its callers: the signals in columns and rows where each column shows the time span following the one
// of the column before, starting at the start time (ms).
public class SequenceGridLayerLayout extends AbstractColumnRowLayout
{
    private final IntegerProperty startTime;

    public SequenceGridLayerLayout(CurveGroupLayer curveGroup, ICurveLayerFactory<? extends AbstractEcgCurveLayer> layerFactory,
                                   IntegerProperty startTime)
    {
        super(curveGroup, layerFactory, 0, -1);
        this.startTime = startTime;
        startTime.addListener((o, a, b) -> updateSampleData());
    }

    @Override
    protected int getStartSample(int layerIndex)
    {
        SamplingFrequency frequency = getSamplingFrequency();
        int start = frequency == null ? 0 : (int) frequency.getSamplesForMilliseconds(startTime.get());
        int column = layerIndex / Math.max(1, getRowCount());
        return start + column * getSamplesPerLine();
    }

    @Override
    public int getDisplayedDuration()
    {
        return super.getDisplayedDuration() * getColumnCount();
    }
}
