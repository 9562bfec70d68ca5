/*
 * An abstract home-screen action that makes the workflow state machine navigate to one initial
 * activity, fixed when the action is built. The display name and the privilege and option
 * expressions all come from that activity. The key is stored exactly as it was passed in. Each
 * click looks up the state machine and reads the type of its current activity. Navigation happens
 * only when that type differs from the target.
 */
package ch.schiller.semaft.activity.homescreen;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.function.Consumer;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;

public abstract class AbstractWorkflowAction implements IHomeScreenAction {

  private final EInitialActivity initialActivity;
  private final String key;
  private StringProperty displayName;

  public AbstractWorkflowAction(EInitialActivity initialActivity, String key) {
    this.initialActivity = initialActivity;
    this.key = key;
  }

  @Override
  public final synchronized StringProperty displayNameProperty() {
    // The property is created lazily inside a synchronized method, so callers share one instance.
    // Its text is copied once from the activity's display name and is never refreshed afterwards.
    if (displayName == null) {
      displayName = new SimpleStringProperty(initialActivity.getDisplayName());
    }
    return displayName;
  }

  @Override
  public final BooleanExpression hasPrivilegeExpression() {
    return initialActivity.hasPrivilegeExpression();
  }

  @Override
  public final String getKey() {
    return key;
  }

  @Override
  public final BooleanExpression hasOptionExpression() {
    return initialActivity.hasOptionExpression();
  }

  @Override
  public final Consumer<ActionEvent> getActionConsumer() {
    return e -> {
      // With no current activity (for example before any navigation), current is null and never
      // equals the target, so the click always navigates.
      ActivityType current =
          ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get() == null ? null
              : ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get().getActivityType();
      ActivityType next = initialActivity;
      if (current == next) {
        // Current activity is already the requested activity => Do nothing
        return;
      }
      // Call the navigator to navigate to the activity
      ServiceLookup.lookup(StateMachine.class).getNavigator().navigateToActivity(initialActivity);
    };
  }

  @Override
  public void dispose() {
    // NO OP
  }
}
