/*
 * Builds a single-column grid of component containers, one row per configured action count, and
 * fills them with the current activity's views and actions. Setting an activity fires a listener
 * that does three things in order: it unbinds the previous activity's layout setting from the
 * container group and clears it, it replaces the group's configurable actions, and it binds the
 * new activity's layout setting in both directions. The group is the shared state, and the edit
 * mode and used action keys are read straight from it.
 */
package ch.schiller.semaft.activity;

import ch.schiller.fx.components.configurableaction.ComponentContainer;
import ch.schiller.fx.components.configurableaction.ComponentContainerGroup;
import ch.schiller.fx.components.configurableaction.IConfigurableAction;
import ch.schiller.semaft.settings.general.ActionSettings;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

/**
 * Shows the views and actions of the current activity in a grid of configurable containers.
 */
public final class ActivityBar extends BorderPane {

    private static final String CSS_STYLE = "activity-bar";

    /**
     * Owns the containers created in the constructor and holds the configurable actions and layout
     * setting that activityChanged swaps.
     */
    private final ComponentContainerGroup group;
    /**
     * Changes reach the group only through the listener registered at the end of the constructor,
     * and setting the same instance again does not fire it.
     */
    private final ObjectProperty<Activity<? extends WorkflowDataModel>> activity = new SimpleObjectProperty<>();

    public ActivityBar(final IApplicationWindow applicationWindow) {
        group = new ComponentContainerGroup();
        getStyleClass().add(CSS_STYLE);

        final GridPane activityViewsGrid = new GridPane();
        activityViewsGrid.setId("ActivityViewsGrid");

        // Creates one container per row in column 0, e.g. a count of 4 gives containers at (0,0)
        // to (0,3), while a count of 0 leaves the grid empty.
        for (int rowIdx = 0; rowIdx < ActionSettings.ACTIONBAR_ACTIONCOUNT.get(); rowIdx++) {
            final ComponentContainer c = new ComponentContainer(0, rowIdx);
            this.group.addContainer(c);

            // Each row keeps at least the minimum height of an action entry and may grow when
            // space is left.
            RowConstraints constraint = new RowConstraints();
            constraint.setMinHeight(ActivityBarAction.MIN_HEIGHT);
            constraint.setVgrow(Priority.SOMETIMES);
            // Inserting at rowIdx keeps each constraint index aligned with the row of its
            // container.
            activityViewsGrid.getRowConstraints().add(rowIdx, constraint);
            activityViewsGrid.addRow(rowIdx, c);
        }

        // The single column may stretch horizontally, so the containers can widen with the bar.
        ColumnConstraints constraint = new ColumnConstraints();
        constraint.setHgrow(Priority.SOMETIMES);
        activityViewsGrid.getColumnConstraints().add(0, constraint);

        setTop(activityViewsGrid);

        // The window is captured here so that the actions created for each new activity can reach
        // it.
        activity.addListener((observable, oldValue, newValue) -> activityChanged(applicationWindow, oldValue, newValue));
    }

    public BooleanProperty actionEditModeProperty() {
        return group.actionEditModeProperty();
    }

    public void setActivity(final Activity<? extends WorkflowDataModel> activity) {
        this.activity.set(activity);
    }

    private void activityChanged(final IApplicationWindow applicationWindow, final Activity<?> oldActivity, final Activity<?> newActivity) {
        // Unbinding must come before clearing, otherwise the null set next would be pushed into
        // the old activity's setting through the bidirectional binding.
        if (oldActivity != null && oldActivity.getActivityBarLayoutSetting() != null)
            group.layoutSettingProperty().unbindBidirectional(oldActivity.getActivityBarLayoutSetting());
        group.layoutSettingProperty().set(null);

        // A null activity yields an empty list, so the group receives no actions.
        final List<IConfigurableAction> actions = createActions(applicationWindow, newActivity);

        group.setConfigurableActions(actions);
        // The binding is made after the actions are set, and bindBidirectional first copies the
        // activity's current setting into the group property.
        if (newActivity != null && newActivity.getActivityBarLayoutSetting() != null)
            group.layoutSettingProperty().bindBidirectional(newActivity.getActivityBarLayoutSetting());
    }

    public ObservableList<String> getUsedActionKeys() {
        return group.getUsedActionKeys();
    }

    /**
     * Views come first and then actions, each in the activity's own order, and both are wrapped as
     * configurable actions so the group can handle them alike.
     */
    private List<IConfigurableAction> createActions(final IApplicationWindow applicationWindow, final Activity<?> activity) {
        final List<IConfigurableAction> actions = new ArrayList<>();

        if (activity == null)
            return actions;

        for (ActivityView view : activity.getActivityViews())
            actions.add(new ViewAction(applicationWindow, view));
        for (ActivityAction action : activity.getActivityActions())
            actions.add(new ActivityBarAction(applicationWindow, action));

        return actions;
    }
}
