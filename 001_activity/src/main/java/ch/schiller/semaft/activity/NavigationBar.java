/*
 * Lays out a single-row grid with one equally wide column per configured action slot, each column
 * holding a container registered in one shared group. Setting an activity fires a listener that
 * rebuilds the group's actions from that activity and moves the group's layout setting binding
 * from the old activity to the new one. The edit-mode property and the used action keys come
 * straight from the group, so callers never touch the containers themselves.
 */
package ch.schiller.semaft.activity;

import ch.schiller.fx.components.configurableaction.ComponentContainer;
import ch.schiller.fx.components.configurableaction.ComponentContainerGroup;
import ch.schiller.fx.components.configurableaction.IConfigurableAction;
import ch.schiller.semaft.settings.general.ActionSettings;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

/**
 * Represents the navigation panel of the application window. Hosts
 * {@link ch.schiller.ui.workflow.ActivityAction}s in order to navigate
 * between desired views.
 */
public final class NavigationBar extends GridPane {

	/**
	 * Observed by the listener added in the constructor; setting the same activity again fires no
	 * change, so the actions are only rebuilt when a different activity (or null) is set.
	 */
	private final ObjectProperty<Activity<? extends WorkflowDataModel>> activity = new SimpleObjectProperty<>();
	private final ComponentContainerGroup group = new ComponentContainerGroup();

	/**
	 * Creates an {@link NavigationBar}.
	 */
	public NavigationBar(IApplicationWindow appWindow) {
		getStyleClass().add("navigation-bar");
		setId("NavigationBar");

		// The slot count is read from the setting on each pass and again for the width; with 4
		// slots each column gets 25 percent, but never less than the entry's minimum width.
		for (int i = 0; i < ActionSettings.NAVIGATIONBAR_ACTIONCOUNT.get(); i++) {
			ComponentContainer container = new ComponentContainer(i, 0);

			group.addContainer(container);

			final ColumnConstraints cc = new ColumnConstraints();
			cc.setMinWidth(NavigationBarAction.MIN_WIDTH);
			cc.setPercentWidth(100.0 / ActionSettings.NAVIGATIONBAR_ACTIONCOUNT.get());
			cc.setHgrow(Priority.NEVER);
			getColumnConstraints().add(i, cc);
			addColumn(i, container);
		}

		final RowConstraints rowConstraints = new RowConstraints();
		rowConstraints.setVgrow(Priority.SOMETIMES);
		getRowConstraints().add(0, rowConstraints);

		// The listener receives both old and new values, which activityChanged needs to unbind the
		// old activity before binding the new one.
		activity.addListener((o, ov, nv) -> activityChanged(appWindow, ov, nv));
	}

	public BooleanProperty actionEditModeProperty() {
		return group.actionEditModeProperty();
	}

	public void setActivity(Activity<? extends WorkflowDataModel> activity) {
		this.activity.set(activity);
	}

	public ObservableList<String> getUsedActionKeys() {
		return group.getUsedActionKeys();
	}

	private void activityChanged(IApplicationWindow appWindow, Activity<?> oldActivity, Activity<?> newActivity) {
		// Unbinding first keeps the old activity's layout setting from being overwritten by the
		// reset to null below.
		if (oldActivity != null && oldActivity.getNavigationBarLayoutSetting() != null) {
			group.layoutSettingProperty().unbindBidirectional(oldActivity.getNavigationBarLayoutSetting());
		}
		// reset the layout setting before the new actions are applied
		group.layoutSettingProperty().set(null);
		// Actions are applied between the reset and the new binding; bindBidirectional then copies
		// the new activity's layout setting into the group, so that setting is applied on top of
		// the fresh actions.
		group.setConfigurableActions(createActions(appWindow, newActivity));
		if (newActivity != null && newActivity.getNavigationBarLayoutSetting() != null) {
			group.layoutSettingProperty().bindBidirectional(newActivity.getNavigationBarLayoutSetting());
		}
	}

	/**
	 * A null activity yields an empty list, which clears the bar; otherwise there is one entry per
	 * activity action, in the activity's order, and an action-bar presentable action makes the
	 * entry constructor throw.
	 */
	private List<IConfigurableAction> createActions(IApplicationWindow appWindow, Activity<?> activity) {
		final List<IConfigurableAction> list = new ArrayList<>();
		if (activity == null) {
			return list;
		}

		for (ActivityAction action : activity.getActivityActions()) {
			list.add(new NavigationBarAction(appWindow, action));
		}

		return list;
	}
}
