/*
 * Navigates to the home screen activity unless it is already showing, and is disabled while edit
 * mode is active.
 */
package ch.schiller.semaft.app.menu;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActionEditModeProperty;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.ui.mainmenu.MenuAction;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

public class HomeScreenAction extends MenuAction
{
  public HomeScreenAction()
  {
    super("HomeScreenAction", I18N.translate(HomeScreenAction.class, "MainMenu.HomeScreenAction.Text"));

    setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.HOME));

    setEventHandler(e ->
    {
      ActivityType current;
      // With no current activity there is no type to read; current stays null, so the check below
      // fails and navigation goes ahead.
      if (ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get() == null)
      {
        current = null;
      }
      else
      {
        current = ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get().getActivityType();
      }

      // Example: while the home screen is current, a click returns here and no second navigation
      // to the same activity is made.
      if (current == EInitialActivity.HomeScreen)
      {
        return;
      }

      ServiceLookup.lookup(StateMachine.class)
                   .getNavigator()
                   .navigateToActivity(EInitialActivity.HomeScreen);
    });

    disabledProperty().bind(ServiceLookup.lookup(ActionEditModeProperty.class));

  }
}
