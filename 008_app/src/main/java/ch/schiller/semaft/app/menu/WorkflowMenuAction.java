/*
 * Adapts a home-screen action for the main menu, taking its key, graphic, click handler and live
 * display name. The item is disabled while edit mode is active, or whenever the wrapped action
 * reports a missing privilege or option.
 */
package ch.schiller.semaft.app.menu;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActionEditModeProperty;
import ch.schiller.semaft.activity.homescreen.IHomeScreenAction;
import ch.schiller.ui.mainmenu.MenuAction;

public class WorkflowMenuAction extends MenuAction
{
  public WorkflowMenuAction(IHomeScreenAction workflowAction)
  {
    // Text is null here because the binding below supplies it and keeps it in sync with the
    // display name.
    super(workflowAction.getKey(), null);

    setGraphic(workflowAction.createConfigMenuGraphic());
    setEventHandler(workflowAction.getActionConsumer());
    textProperty().bind(workflowAction.displayNameProperty());
    // Disabled if any one of the three holds; enabled only when edit mode is off and both the
    // privilege and the option are present.
    disabledProperty().bind(ServiceLookup.lookup(ActionEditModeProperty.class)
                                         .or(workflowAction.hasPrivilegeExpression().not())
                                         .or(workflowAction.hasOptionExpression().not()));
  }
}
