/*
 * Turns mouse-wheel scrolling into zoom steps on a spirometry chart. Holding Alt changes the
 * horizontal scale, and otherwise the vertical scale changes. A positive scroll delta increases
 * the scale and a negative one decreases it.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import javafx.event.EventHandler;
import javafx.scene.input.ScrollEvent;

public final class SpirometryChartScrollHandler implements EventHandler<ScrollEvent> {

    private final SpirometryScaleChangeTool scaleChangeTool;

    public SpirometryChartScrollHandler(SpirometryScaleChangeTool scaleChangeTool) {
        this.scaleChangeTool = scaleChangeTool;
    }

    @Override
    public void handle(ScrollEvent scrollEvent) {
        // The Alt branches are tested first, so an Alt scroll never reaches the vertical branches.
        // A zero delta matches no branch and is ignored.
        if(scrollEvent.isAltDown() && scrollEvent.getDeltaY() > 0){
            scaleChangeTool.increaseHorizontalScale();
        }else if(scrollEvent.isAltDown() && scrollEvent.getDeltaY() < 0){
            scaleChangeTool.decreaseHorizontalScale();
        }else if(scrollEvent.getDeltaY() > 0){
            scaleChangeTool.increaseVerticalScale();
        }else if(scrollEvent.getDeltaY() < 0){
            scaleChangeTool.decreaseVerticalScale();
        }
    }
}
