/*
 * Shows the ST table of an exercise recording, with a J-point selector on its left. Both are tied
 * to the shared exercise model through the ActivityView bind…WhenDisplayed helpers. A double click
 * on a step row turns the click height into a row index and picks the START_SUBRECORD event with
 * the matching index. It then stores that event's timestamp as the next view's start time and
 * navigates to the first reachable step view. onCreate must run before onPause, which resets the
 * table.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.wavewidget.tool.SelectJPointTool;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.recording.exercise.ui.STTable;
import ch.schiller.semaft.activity.recording.ergospirometry.analyze.EErgoSpirometryAnalyzeViews;
import ch.schiller.semaft.activity.recording.exercise.review.EExerciseEcgReviewViews;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.List;

import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class STTableView extends ActivityView {

    private final IExerciseEcgModel exerciseEcgModel;

    /**
     * Assigned in onCreate and used by the click handler and onPause.
     */
    private STTable stTable;

    public STTableView(final Navigator navigator, final ViewType viewType,
                       final IExerciseEcgModel exerciseEcgModel) {
        super(navigator, viewType, ESchillerIcon.TABLE.createIconLabel());
        this.exerciseEcgModel = exerciseEcgModel;
    }

    @Override
    protected Region onCreate() {

        final SelectJPointTool jpointSelectorTool = new SelectJPointTool();
        // The selected J-point and the list of available J-points are synced with the model in
        // both directions; the table's J-point follows the model, so a choice made in the tool
        // reaches the table.
        bindBidirectionalWhenDisplayed(jpointSelectorTool.selectedJPointProperty(), exerciseEcgModel.jPointProperty());
        bindContentBidirectionalWhenDisplayed(jpointSelectorTool.getAvailableJPoints(), exerciseEcgModel.getJPoints());

        stTable = new STTable(SemaRegionalSettings.SPEED_UNIT);
        stTable.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> doubleClicked(event));
        bindWhenDisplayed(stTable.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
        bindWhenDisplayed(stTable.leadConfigProperty(), exerciseEcgModel.leadconfigProperty());
        bindWhenDisplayed(stTable.exerciseTypeProperty(), exerciseEcgModel.exerciseTypeProperty());
        bindWhenDisplayed(stTable.eventListProperty(), exerciseEcgModel.latestEventListProperty());
        bindWhenDisplayed(stTable.stepMapProperty(), exerciseEcgModel.stepMapProperty());
        bindWhenDisplayed(stTable.jPointProperty(), exerciseEcgModel.jPointProperty());
        bindWhenDisplayed(stTable.stMaxReferenceProperty(), exerciseEcgModel.stMaxReferenceBinding());

        // The scroll pane stretches the table to the available size and scrolls only when the
        // table cannot shrink further.
        final ScrollPane sp = new ScrollPane(stTable);
        sp.setFitToHeight(true);
        sp.setFitToWidth(true);

        final BorderPane center = new BorderPane();
        center.setCenter(sp);
        center.setLeft(new VBox(jpointSelectorTool));

        return center;
    }

    private void doubleClicked(final MouseEvent event) {
        if (event.getClickCount() == 2) {
            // The row height is the table height divided by the row count, capped at 90. For
            // example, a height of 600 with 10 rows gives 60, so a click at y=200 lands in row 3
            // and opens step 1; a height of 1200 with 10 rows gives 120, which is capped to 90.
            final double rowHeight = Math.min(90, stTable.getHeight() / stTable.getNumberOfRows());
            final int clickedRow = (int) Math.floor(event.getY() / rowHeight);
            if (clickedRow <= 1)
                return; // nicht klickbar

            // The step index selects the n-th START_SUBRECORD event in the table's event list.
            final int clickedStepNumber = clickedRow - 2; // Vorne sind 2 Zeilen, die nicht anklickbar sind

            final StateMachine machine = ServiceLookup.lookup(StateMachine.class);
            final ViewType doubleClickTarget;
            // Candidate views are checked in the order listed; for ExerciseECG the analyze step
            // views come before the review step views. Any other recording type throws.
            switch (exerciseEcgModel.recordingTypeProperty().get()) {
                case ExerciseECG:
                    doubleClickTarget = machine.findFirstNavigateableViewType(
                            EExerciseEcgAnalyzeViews.StepAverageView, EExerciseEcgAnalyzeViews.StepSequentialView,
                            EExerciseEcgAnalyzeViews.StepRhythm1xNView, EExerciseEcgAnalyzeViews.StepRhythm2xNView,
                            EExerciseEcgAnalyzeViews.StepMeasurementsView,
                            EExerciseEcgReviewViews.StepAverageView, EExerciseEcgReviewViews.StepSequentialView,
                            EExerciseEcgReviewViews.StepRhythm1xNView, EExerciseEcgReviewViews.StepRhythm2xNView,
                            EExerciseEcgReviewViews.StepMeasurementsView);
                    break;
                case ErgoSpirometry:
                    doubleClickTarget = machine.findFirstNavigateableViewType(
                            EErgoSpirometryAnalyzeViews.StepAverageView, EErgoSpirometryAnalyzeViews.StepSequentialView,
                            EErgoSpirometryAnalyzeViews.StepRhythm1xNView, EErgoSpirometryAnalyzeViews.StepRhythm2xNView,
                            EErgoSpirometryAnalyzeViews.StepMeasurementsView);
                    break;
                default:
                    throw new IllegalStateException("Unsupported recording type: "
                            + exerciseEcgModel.recordingTypeProperty().get());
            }

            if (doubleClickTarget != null) {
                // The table's event list is bound to the model's latest event list, and the n-th
                // START_SUBRECORD event marks the start of step n.
                final List<Event> events = stTable.eventListProperty().get()
                        .getEvents(EEventType.START_SUBRECORD);
                // Clicks below the last step row fall outside the event list and are ignored.
                if (clickedStepNumber >= 0 && clickedStepNumber < events.size()) {
                    final int stepStartTime = events.get(clickedStepNumber).getTimestamp();
                    exerciseEcgModel.setNextViewStartTime(stepStartTime);
                    machine.getNavigator().navigateTo(doubleClickTarget);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called after super.onPause so the table drops its contents while the view is hidden.
        stTable.reset();
    }
}
