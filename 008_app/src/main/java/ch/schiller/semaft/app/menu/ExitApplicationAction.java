/*
 * Ends the application from the main menu, but only after the state machine agrees to stop; it is
 * disabled while edit mode is active.
 */
package ch.schiller.semaft.app.menu;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActionEditModeProperty;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.services.IShutdown;
import ch.schiller.ui.mainmenu.MenuAction;
import ch.schiller.ui.workflow.statemachine.StateMachine;

public final class ExitApplicationAction extends MenuAction
{
  public ExitApplicationAction()
  {
    super("ExitApplicationAction",
        I18N.translate(ExitApplicationAction.class, "MainMenu.ExitApplicationAction.Text"));
    disabledProperty().bind(ServiceLookup.lookup(ActionEditModeProperty.class));

    setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.POWER_OFF));

    setEventHandler(e -> exit());
  }

  private void exit()
  {
    // Shutdown is requested only when stop() returns true; on false the click does nothing further
    // and the application keeps running.
    if (ServiceLookup.lookup(StateMachine.class).stop())
    {
      ServiceLookup.lookup(IShutdown.class)
          .shutdown(false);
    }
  }
}
