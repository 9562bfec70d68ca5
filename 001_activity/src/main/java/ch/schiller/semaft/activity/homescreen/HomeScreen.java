/*
 * A grid of columnCount by rowCount ComponentContainers, each registered in one
 * ComponentContainerGroup. The group receives every available IHomeScreenAction found through the
 * service lookup. Between onResume and onPause, the group's layout is bound both ways to the
 * persisted HOMESCREEN_LAYOUT setting. In the same window, its edit mode follows the global
 * ActionEditModeProperty. onDestroy hands the group an empty action list.
 */
package ch.schiller.semaft.activity.homescreen;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActionEditModeProperty;
import ch.schiller.fx.components.configurableaction.ComponentContainer;
import ch.schiller.fx.components.configurableaction.ComponentContainerGroup;
import ch.schiller.fx.components.configurableaction.IConfigurableAction;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

/**
 * HomeScreen with buttons for navigation.
 */
public final class HomeScreen extends GridPane implements ILifecycleComponent {

  /**
   * The group owns the containers and the action assignment, and it is the only link to the layout
   * setting.
   */
  private final ComponentContainerGroup group = new ComponentContainerGroup();
  private final int columnCount;
  private final int rowCount;

  /**
   * Constructor.
   *
   * @param columnCount count of columns of actions
   * @param rowCount count of rows of actions
   */
  public HomeScreen(int columnCount, int rowCount) {
    setId("HomeScreen");
    this.columnCount = columnCount;
    this.rowCount = rowCount;

    getStyleClass().add("homescreen");

    initializeGridConstraints();

    initializeActionContainers();
  }

  private void initializeGridConstraints() {
    // Each column prefers width 50 and each row (below) prefers height 30. With SOMETIMES grow,
    // they share extra space instead of keeping fixed sizes.
    for (int colIndex = 0; colIndex < columnCount; colIndex++) {
      ColumnConstraints constraint = new ColumnConstraints();
      constraint.setHgrow(Priority.SOMETIMES);
      constraint.setPrefWidth(50);
      getColumnConstraints().add(colIndex, constraint);
    }
    for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
      RowConstraints constraint = new RowConstraints();
      constraint.setVgrow(Priority.SOMETIMES);
      constraint.setPrefHeight(30);
      getRowConstraints().add(rowIndex, constraint);
    }
  }

  private void initializeActionContainers() {
    // Unavailable actions are dropped here. Collecting into a set removes duplicate instances and
    // loses lookup order, so placement must come from the layout setting, not from this order.
    final Collection<IConfigurableAction> actions = ServiceLookup.lookupAll(IHomeScreenAction.class).stream()
        .filter(IHomeScreenAction::isAvailable).collect(Collectors.toSet());
    // Containers are created column by column. For 2 by 4 that gives (0,0) to (0,3), then (1,0) to
    // (1,3): eight slots.
    for (int colIndex = 0; colIndex < columnCount; colIndex++) {
      for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
        final ComponentContainer container = new ComponentContainer(colIndex, rowIndex);
        add(container, colIndex, rowIndex);
        group.addContainer(container);
      }
    }
    // Actions are set only after every container is in the group, so the group can place them
    // across all slots.
    group.setConfigurableActions(actions);
  }

  @Override
  public void onResume() {
    // The binding is two-way, so rearranging buttons writes the setting back and a changed setting
    // rearranges the grid.
    group.layoutSettingProperty().bindBidirectional(HomeScreenSettings.HOMESCREEN_LAYOUT);
    group.actionEditModeProperty().bind(ServiceLookup.lookup(ActionEditModeProperty.class));
  }

  @Override
  public void onPause() {
    // This must undo exactly what onResume bound; otherwise a paused screen would keep syncing
    // with the setting and the edit mode.
    group.layoutSettingProperty().unbindBidirectional(HomeScreenSettings.HOMESCREEN_LAYOUT);
    group.actionEditModeProperty().unbind();
  }

  @Override
  public void onDestroy() {
    // IHomeScreenActions must be disposed
    group.setConfigurableActions(Collections.emptyList());
  }
}
