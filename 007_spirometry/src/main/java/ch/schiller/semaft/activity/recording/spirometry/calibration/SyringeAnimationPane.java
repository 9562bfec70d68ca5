/*
 * Draws a syringe from unmanaged shapes whose sizes and positions are all bound to the pane's
 * width and height, and animates the plunger by changing how long the bar is. The constructor
 * builds the barrel first, and each later shape binds to the barrel or to a shape built before it,
 * so the whole drawing rescales when the pane is resized. An inner Transition writes
 * syringeBarWidth, the bar's width binding subtracts that value, and the knob's centre follows the
 * bar's right end. Setting animate to true plays the transition forever, auto-reversing; setting
 * it to false rewinds to time zero and stops.
 */
package ch.schiller.semaft.activity.recording.spirometry.calibration;

import javafx.animation.Interpolator;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public final class SyringeAnimationPane extends Pane {

    /**
     * Length of one cycle; with auto-reverse, one full push and pull of the bar takes two cycles.
     */
    private static final Duration ANIMATION_DURATION = Duration.millis(1000);
    /**
     * Largest share of the barrel width taken off the bar. For a 200 px barrel the bar runs from
     * about 173.8 px down to about 23.8 px, so it never reaches zero.
     */
    private static final double SYRINGE_TO_BAR_FACTOR = 0.75;

    private final BooleanProperty animate = new SimpleBooleanProperty();
    /**
     * Amount taken off the bar's resting width; 0 at the start of a cycle and at most
     * SYRINGE_TO_BAR_FACTOR times the barrel width.
     */
    private final DoubleProperty syringeBarWidth = new SimpleDoubleProperty();

    private final Rectangle syringe;

    public SyringeAnimationPane() {
        getStyleClass().add("syringe-animation-pane");

        // Centre of the pane; baseY is the shared vertical centre line that the bar, knob and
        // adapter are aligned on.
        DoubleBinding baseX = widthProperty().divide(2);
        DoubleBinding baseY = heightProperty().divide(2);

        // The barrel must be assigned before the other create methods run, because each of them
        // reads the syringe field.
        this.syringe = createSyringe(baseX, baseY);

        // Border thickness is a tenth of the barrel height and the knob radius an eighth, so both
        // scale with the pane's height.
        DoubleBinding syringeBorderWidth = syringe.heightProperty().divide(10);
        DoubleBinding syringeBarKnobRadius = syringe.heightProperty().divide(8);

        Rectangle syringeBorderLeft = createSyringeBorderLeft(syringeBorderWidth);
        Rectangle syringeBorderRight = createSyringeBorderRight(syringeBorderLeft);
        Rectangle syringeBar = createSyringeBar(syringeBorderRight, syringeBorderWidth, baseY);
        Ellipse syringeBarKnob = createSyringeBarKnob(syringeBarKnobRadius, syringeBar, baseY);
        Rectangle syringeAdapter = createSyringeAdapter(syringeBorderLeft, baseY);
        // Children are painted in list order, so the bar, knob and adapter are drawn over the
        // barrel and its borders.
        getChildren().addAll(syringe, syringeBorderLeft, syringeBorderRight, syringeBar, syringeBarKnob, syringeAdapter);

        Transition transition = new SyringeBarWidthTransition();
        transition.setCycleCount(Timeline.INDEFINITE);
        transition.setAutoReverse(true);

        // Only true/false transitions of the property drive the animation; the transition is never
        // played before the first change to true.
        animate.addListener((obs, oldValue, newValue) -> {
            if (newValue) {
                transition.play();
            } else {
                // Rewinding before stopping makes the next play start from the beginning of a
                // cycle.
                transition.jumpTo(Duration.seconds(0));
                transition.stop();
            }
        });
    }

    public BooleanProperty animateProperty() {
        return animate;
    }

    /**
     * Barrel is 1/2.5 of the pane width and half its height, placed left of centre: for a 500 px
     * pane it is 200 px wide and spans x 83.3 to 283.3.
     */
    private Rectangle createSyringe(DoubleBinding baseX, DoubleBinding baseY) {
        Rectangle rect = new Rectangle();
        rect.setManaged(false);
        rect.getStyleClass().add("syringe");
        rect.widthProperty().bind(widthProperty().divide(2.5));
        rect.heightProperty().bind(heightProperty().divide(2));
        rect.xProperty().bind(baseX.subtract(rect.widthProperty().divide(1.2)));
        rect.yProperty().bind(baseY.subtract(rect.heightProperty().divide(2)));
        return rect;
    }

    private Rectangle createSyringeBorderLeft(DoubleBinding syringeBorderWidth) {
        Rectangle rect = new Rectangle();
        rect.setManaged(false);
        rect.getStyleClass().add("syringe-border");
        rect.widthProperty().bind(syringeBorderWidth);
        // Height includes one border thickness above and one below, so the border overhangs the
        // barrel at top and bottom.
        rect.heightProperty().bind(syringe.heightProperty().add(syringeBorderWidth.multiply(2)));
        rect.xProperty().bind(syringe.xProperty().subtract(syringeBorderWidth));
        rect.yProperty().bind(syringe.yProperty().subtract(syringeBorderWidth));
        return rect;
    }

    private Rectangle createSyringeBorderRight(Rectangle syringeBorderLeft) {
        Rectangle rect = new Rectangle();
        rect.setManaged(false);
        rect.getStyleClass().add("syringe-border");
        rect.widthProperty().bind(syringeBorderLeft.widthProperty());
        rect.heightProperty().bind(syringeBorderLeft.heightProperty());
        // Starts exactly at the barrel's right edge, so the barrel sits between the two borders.
        rect.xProperty().bind(syringe.xProperty().add(syringe.widthProperty()));
        rect.yProperty().bind(syringeBorderLeft.yProperty());
        return rect;
    }

    private Rectangle createSyringeBar(Rectangle syringeBorderRight, DoubleBinding syringeBorderWidth, DoubleBinding baseY) {
        Rectangle rect = new Rectangle();
        rect.setManaged(false);
        rect.getStyleClass().add("syringe-bar");
        // Resting width is barrel/10 + barrel/1.3, minus the animated amount; the bar starts just
        // right of the right border, so only its right end moves.
        rect.widthProperty().bind(syringe.widthProperty().divide(10).add(syringe.widthProperty().divide(1.3)).subtract(syringeBarWidth));
        rect.heightProperty().bind(syringe.heightProperty().divide(10));
        rect.xProperty().bind(syringeBorderRight.xProperty().add(syringeBorderWidth));
        rect.yProperty().bind(baseY.subtract(rect.heightProperty().divide(2)));
        return rect;
    }

    private Ellipse createSyringeBarKnob(DoubleBinding syringeBarKnobRadius, Rectangle syringeBar, DoubleBinding baseY) {
        Ellipse ellipse = new Ellipse();
        ellipse.setManaged(false);
        ellipse.getStyleClass().add("syringe-bar-knob");
        ellipse.radiusXProperty().bind(syringeBarKnobRadius);
        ellipse.radiusYProperty().bind(syringeBarKnobRadius);
        // Centred on the bar's right end, so the knob follows the bar as its width changes.
        ellipse.centerXProperty().bind(syringeBar.xProperty().add(syringeBar.widthProperty()));
        ellipse.centerYProperty().bind(baseY);
        return ellipse;
    }

    private Rectangle createSyringeAdapter(Rectangle syringeBorderLeft, DoubleBinding baseY) {
        Rectangle rect = new Rectangle();
        rect.setManaged(false);
        rect.getStyleClass().add("syringe-adapter");
        rect.widthProperty().bind(syringe.widthProperty().divide(8));
        rect.heightProperty().bind(syringe.heightProperty().divide(6));
        // Sits flush against the outer edge of the left border, vertically centred on baseY.
        rect.xProperty().bind(syringeBorderLeft.xProperty().subtract(rect.widthProperty()));
        rect.yProperty().bind(baseY.subtract(rect.heightProperty().divide(2)));
        return rect;
    }

    private final class SyringeBarWidthTransition extends Transition {

        public SyringeBarWidthTransition() {
            setCycleDuration(ANIMATION_DURATION);
        }

        @Override
        protected void interpolate(double frac) {
            // Reads the barrel's current width on every frame, so resizing mid-animation changes
            // the range at once; EASE_BOTH slows the bar near both ends.
            syringeBarWidth.set(Interpolator.EASE_BOTH.interpolate(0, syringe.getWidth() * SYRINGE_TO_BAR_FACTOR, frac));
        }
    }
}
