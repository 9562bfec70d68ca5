/*
 * Logs the user out through a separate handler class, and is disabled while edit mode is active.
 */
package ch.schiller.semaft.app.menu;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActionEditModeProperty;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.mainmenu.MenuAction;

public class LogoutAction extends MenuAction
{
  public LogoutAction()
  {
    super("LogoutAction", I18N.translate(LogoutAction.class, "MainMenu.LogoutAction.Text"));

    disabledProperty().bind(ServiceLookup.lookup(ActionEditModeProperty.class));

    setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.LOGOUT));

    setEventHandler(new LogoutEventHandler());
  }

}
