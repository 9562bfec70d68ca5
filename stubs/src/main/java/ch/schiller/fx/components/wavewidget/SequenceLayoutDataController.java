package ch.schiller.fx.components.wavewidget;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractCurveLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.SequenceLayoutDataController, written from
// its callers: feeds a sequence layout, which reads the start time of the time line itself; the time line gets the
// duration of the data and the span all columns show.
public class SequenceLayoutDataController extends ICurveGroupController.AbstractController
{
    private final TimeLine timeLine;

    public SequenceLayoutDataController(CurveGroupLayer curveGroup, TimeLine timeLine)
    {
        super(curveGroup);
        this.timeLine = timeLine;
        sampleDataProperty().addListener((o, a, b) -> {
            IImmutableSampleList2D data = b;
            int duration = data == null ? 0 : (int) data.getMetaData().getSamplingFrequency().getMillisecondsForSamples(data.getSampleCount());
            if (!timeLine.durationProperty().isBound())
            {
                timeLine.durationProperty().set(duration);
            }
        });
    }

    @Override
    protected void configure(AbstractCurveLayerLayout layout)
    {
        if (timeLine != null)
        {
            timeLine.displayedDurationProperty().unbind();
            timeLine.displayedDurationProperty().bind(layout.displayedDurationProperty());
        }
    }
}
