/*
 * Locks the application through the security subject when clicked, and is disabled while edit mode
 * is active.
 */
package ch.schiller.semaft.app.menu;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActionEditModeProperty;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.ui.mainmenu.MenuAction;

public class LockAction extends MenuAction
{
  public LockAction()
  {
    super("LockAction", I18N.translate(LockAction.class, "MainMenu.LockAction.Text"));

    setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.LOCK));

    setEventHandler(e -> lockApplication());

    disabledProperty().bind(ServiceLookup.lookup(ActionEditModeProperty.class));

  }

  /**
   * Lookup on each call, so the security service in use at click time receives lock().
   */
  private void lockApplication()
  {
    ServiceLookup.lookup(ISecuritySubject.class)
        .lock();
  }
}
