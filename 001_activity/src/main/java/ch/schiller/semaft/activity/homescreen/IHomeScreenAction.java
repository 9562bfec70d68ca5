package ch.schiller.semaft.activity.homescreen;

import ch.schiller.fx.components.configurableaction.IConfigurableAction;

import java.util.function.Consumer;

import javafx.beans.binding.BooleanExpression;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;

/**
 * Interface for Actions which can be configured into a panel.
 */
public interface IHomeScreenAction extends IConfigurableAction {

  /**
   * @return {@link Node} which is used as graphic for the button
   */
  Node createHomeScreenGraphic();

  /**
   * @return consumer which is transferred as {@link ActionEvent} to {@link #getOnAction()}
   */
  Consumer<ActionEvent> getActionConsumer();

  /**
   * @return {@link BooleanExpression} if given options meet the requirements
   */
  BooleanExpression hasOptionExpression();

  /**
   * @return <code>true</code> if the action can be selected as configurable action, otherwise (e.g.
   *         missing option) <code>false</code>
   */
  default boolean isAvailable() {
    // Actions returning false are filtered out before the home screen offers them.
    return true;
  }

  /**
   * Default implementation.
   *
   * @return onAction
   */
  default EventHandler<ActionEvent> getOnAction() {
    // Adapts the consumer to an event handler. Each call creates a new handler from a fresh
    // consumer.
    return getActionConsumer()::accept;
  }
}
