package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.fx.components.wavewidget.ICurveGroupController;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import javafx.event.EventHandler;
import javafx.scene.input.ScrollEvent;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.WaveWidgetScrollHandler, written from
// its callers: scrolling up or down changes the amplitude one step; with a time line, scrolling sideways (or with
// shift held) moves the shown span by a second.
public class WaveWidgetScrollHandler implements EventHandler<ScrollEvent>
{
    private static final int TIME_STEP = 1000;

    private final CurveGroupLayer curveGroup;
    private final ICurveGroupController controller;
    private final TimeLine timeLine;
    private Runnable increaseVerticalScale;
    private Runnable decreaseVerticalScale;

    public WaveWidgetScrollHandler(ScaleChangeTool scaleChangeTool)
    {
        this(null, null, scaleChangeTool, null);
    }

    public WaveWidgetScrollHandler(CurveGroupLayer curveGroup, ICurveGroupController controller, ScaleChangeTool scaleChangeTool,
                                   TimeLine timeLine)
    {
        this.curveGroup = curveGroup;
        this.controller = controller;
        this.timeLine = timeLine;
        if (scaleChangeTool != null)
        {
            increaseVerticalScale = scaleChangeTool::increaseVerticalScale;
            decreaseVerticalScale = scaleChangeTool::decreaseVerticalScale;
        }
    }

    public void setIncreaseVerticalScaleRunnable(Runnable runnable)
    {
        increaseVerticalScale = runnable;
    }

    public void setDecreaseVerticalScaleRunnable(Runnable runnable)
    {
        decreaseVerticalScale = runnable;
    }

    @Override
    public void handle(ScrollEvent event)
    {
        boolean sideways = event.isShiftDown() || Math.abs(event.getDeltaX()) > Math.abs(event.getDeltaY());
        if (sideways && timeLine != null && (controller == null || controller.getSampleData() != null))
        {
            double delta = event.isShiftDown() && event.getDeltaX() == 0 ? event.getDeltaY() : event.getDeltaX();
            if (delta != 0 && !timeLine.startTimeProperty().isBound())
            {
                int next = timeLine.getStartTime() + (delta < 0 ? TIME_STEP : -TIME_STEP);
                timeLine.setStartTime(Math.max(0, Math.min(timeLine.getMaxStartTime(), next)));
            }
        }
        else if (event.getDeltaY() > 0 && increaseVerticalScale != null)
        {
            increaseVerticalScale.run();
        }
        else if (event.getDeltaY() < 0 && decreaseVerticalScale != null)
        {
            decreaseVerticalScale.run();
        }
        else
        {
            return;
        }
        if (curveGroup != null)
        {
            curveGroup.repaintAll();
        }
        event.consume();
    }
}
