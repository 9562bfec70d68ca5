/*
 * Handles double clicks on an ST trend chart. It accepts only clicks inside the plot area framed
 * by the two axes, turns the horizontal click position into a time along the x axis, stores that
 * time as the next view's start time and opens the first reachable rhythm 1xN or 2xN view. It does
 * not attach itself, so the caller must register it on the chart.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.recording.exercise.analyze.sttrendchart.STTrendChart;
import ch.schiller.semaft.activity.recording.ergospirometry.analyze.EErgoSpirometryAnalyzeViews;
import ch.schiller.semaft.activity.recording.exercise.review.EExerciseEcgReviewViews;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

public class STTrendChartMouseListener implements EventHandler<MouseEvent> {
    private final STTrendChart chart;
    private final IExerciseEcgModel dataModel;

    public STTrendChartMouseListener(final STTrendChart chart, final IExerciseEcgModel dataModel) {
        this.chart = chart;
        this.dataModel = dataModel;
    }

    @Override
    public void handle(final MouseEvent mouseEvent) {
        // The offsets give where the axes start, relative to the chart's own origin, in scene
        // coordinates. The bounds checks below treat the event's x and y as chart-local, which
        // holds when the handler is installed on the chart.
        final double offsetX = chart.getXAxis().localToScene(0, 0).getX()
                - chart.localToScene(0, 0).getX();
        final double offsetY = chart.getYAxis().localToScene(0, 0).getY()
                - chart.localToScene(0, 0).getY();

        // double click
        if (mouseEvent.getClickCount() != 2) return;
        // Double clicks outside the rectangle spanned by the x axis width and the y axis height
        // are ignored.
        if (mouseEvent.getX() < offsetX) return;
        if (mouseEvent.getX() > offsetX + chart.getXAxis().getWidth()) return;
        if (mouseEvent.getY() < offsetY) return;
        if (mouseEvent.getY() > offsetY + chart.getYAxis().getHeight()) return;

        final double location = mouseEvent.getX() - offsetX;
        // The conversion assumes the x axis starts at zero. For example, an upper bound of 600000
        // over 600 pixels gives 1000 per pixel, so a click 150 pixels right of the axis yields
        // 150000.
        final double timePerPixel = chart.getXAxis().getUpperBound()
                / chart.getXAxis().getWidth();

        final StateMachine machine = ServiceLookup.lookup(StateMachine.class);

        final ViewType doubleClickTarget;
        // The analyze rhythm views are tried before the review views. A null target means none of
        // them can be reached, and any other recording type throws.
        switch (dataModel.recordingTypeProperty().get()) {
            case ExerciseECG:
                doubleClickTarget = machine.findFirstNavigateableViewType(
                        EExerciseEcgAnalyzeViews.Rhythm1xNView, EExerciseEcgAnalyzeViews.Rhythm2xNView,
                        EExerciseEcgReviewViews.Rhythm1xNView, EExerciseEcgReviewViews.Rhythm2xNView);
                break;
            case ErgoSpirometry:
                doubleClickTarget = machine.findFirstNavigateableViewType(
                        EErgoSpirometryAnalyzeViews.Rhythm1xNView, EErgoSpirometryAnalyzeViews.Rhythm2xNView);
                break;
            default:
                throw new IllegalStateException("Unsupported recording type: "
                        + dataModel.recordingTypeProperty().get());
        }

        if (doubleClickTarget != null) {
            // The time is rounded to the nearest whole value, and a cast to int narrows it.
            final int startTime = (int) Math.round(location * timePerPixel);
            dataModel.setNextViewStartTime(startTime);
            machine.getNavigator().navigateTo(doubleClickTarget);
        }
    }
}
