package ch.schiller.fx.components.wavewidget;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractCurveLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.timeline.VerticalTimeLine;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.TimeLineDataController, written from its
// callers: shows the sample data from the start time of a time line on; the time line gets the duration of the data
// and the span the curves show.
public class TimeLineDataController extends ICurveGroupController.AbstractController
{
    private final TimeLine timeLine;
    private final VerticalTimeLine verticalTimeLine;
    private AbstractCurveLayerLayout boundLayout;

    public TimeLineDataController(CurveGroupLayer curveGroup, TimeLine timeLine)
    {
        this(curveGroup, timeLine, null);
    }

    public TimeLineDataController(CurveGroupLayer curveGroup, TimeLine timeLine, VerticalTimeLine verticalTimeLine)
    {
        super(curveGroup);
        this.timeLine = timeLine;
        this.verticalTimeLine = verticalTimeLine;
        timeLine.startTimeProperty().addListener((o, a, b) -> updateStart());
        sampleDataProperty().addListener((o, a, b) -> {
            if (!timeLine.startTimeProperty().isBound())
            {
                timeLine.startTimeProperty().set(0);
            }
            updateDuration();
        });
        apply();
    }

    public TimeLine getTimeLine()
    {
        return timeLine;
    }

    @Override
    protected void configure(AbstractCurveLayerLayout layout)
    {
        if (boundLayout != layout)
        {
            boundLayout = layout;
            timeLine.displayedDurationProperty().unbind();
            timeLine.displayedDurationProperty().bind(layout.displayedDurationProperty());
            if (verticalTimeLine != null)
            {
                verticalTimeLine.displayedDurationProperty().unbind();
                verticalTimeLine.displayedDurationProperty().bind(layout.displayedDurationProperty());
                verticalTimeLine.lineCountProperty().set(layout.getLineCountPerSignal());
                layout.displayedDurationProperty().addListener(e -> {
                    if (boundLayout == layout)
                    {
                        verticalTimeLine.lineCountProperty().set(layout.getLineCountPerSignal());
                    }
                });
            }
        }
        layout.startSampleProperty().set(toSamples(timeLine.getStartTime()));
    }

    private int toSamples(int milliseconds)
    {
        IImmutableSampleList2D data = getSampleData();
        if (data == null)
        {
            return 0;
        }
        SamplingFrequency frequency = data.getMetaData().getSamplingFrequency();
        return (int) frequency.getSamplesForMilliseconds(milliseconds);
    }

    private void updateDuration()
    {
        IImmutableSampleList2D data = getSampleData();
        int duration = data == null ? 0 : (int) data.getMetaData().getSamplingFrequency().getMillisecondsForSamples(data.getSampleCount());
        if (!timeLine.durationProperty().isBound())
        {
            timeLine.durationProperty().set(duration);
        }
        if (verticalTimeLine != null && !verticalTimeLine.durationProperty().isBound())
        {
            verticalTimeLine.durationProperty().set(duration);
        }
    }

    private void updateStart()
    {
        if (verticalTimeLine != null && !verticalTimeLine.startTimeProperty().isBound())
        {
            verticalTimeLine.startTimeProperty().set(timeLine.getStartTime());
        }
        AbstractCurveLayerLayout layout = getLayout();
        if (layout != null)
        {
            layout.startSampleProperty().set(toSamples(timeLine.getStartTime()));
        }
    }

    /** Moves the start time so that the sample lies in the displayed span. */
    public void ensureVisibility(int sampleIndex)
    {
        IImmutableSampleList2D data = getSampleData();
        if (data == null)
        {
            return;
        }
        int time = (int) data.getMetaData().getSamplingFrequency().getMillisecondsForSamples(sampleIndex);
        int start = timeLine.getStartTime();
        int shown = timeLine.getDisplayedDuration();
        if (time < start || time >= start + shown)
        {
            int newStart = Math.max(0, Math.min(timeLine.getMaxStartTime(), time - shown / 2));
            if (!timeLine.startTimeProperty().isBound())
            {
                timeLine.startTimeProperty().set(newStart);
            }
        }
    }
}
