/*
 * Opens the help activity through the state machine's navigator, and is disabled while edit mode
 * is active.
 */
package ch.schiller.semaft.app.menu;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActionEditModeProperty;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.ui.mainmenu.MenuAction;
import ch.schiller.ui.workflow.statemachine.StateMachine;

public class HelpAction extends MenuAction
{
  public HelpAction()
  {
    super("HelpAction", I18N.translate(HelpAction.class, "MainMenu.HelpAction.Text"));

    setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.BOOK));

    // The state machine is looked up on every click, not cached, so the action can be built before
    // that service is used.
    setEventHandler(
        e -> ServiceLookup.lookup(StateMachine.class)
            .getNavigator()
            .navigateToActivity(EInitialActivity.Help));

    disabledProperty().bind(ServiceLookup.lookup(ActionEditModeProperty.class));
  }
}
