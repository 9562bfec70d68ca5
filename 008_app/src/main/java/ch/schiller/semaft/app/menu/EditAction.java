/*
 * Toggles the shared edit-mode flag from the bottom of the main menu and switches its own label
 * and icon between an edit form and a save form to follow that flag. The other menu actions in
 * this package bind their disabled state to the same flag type, so entering edit mode here greys
 * them out. This action is disabled without the system-settings privilege, and in network mode
 * also while the server is unavailable.
 */
package ch.schiller.semaft.app.menu;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActionEditModeProperty;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.ui.mainmenu.MenuAction;
import ch.schiller.usermanagement.model.EPrivilege;

import javafx.beans.property.BooleanProperty;

public class EditAction extends MenuAction
{
  /**
   * Looked up once per instance and used both to react to changes and to flip the value on each
   * click.
   */
  private final BooleanProperty editModeActive =
      ServiceLookup.lookup(ActionEditModeProperty.class);

  public EditAction()
  {
    super("EditAction", I18N.translate(EditAction.class, "EditAction.EditText"));

    // The NETWORK setting is read only at construction, so the chosen binding stays in place even
    // if the setting changes later.
    if (BootstrapSettingsProvider.NETWORK.get())
    {
      disabledProperty()
        .bind(ServiceLookup.lookup(ObservablePrivileges.class)
          .get(EPrivilege.AdjustSystemSettings)
          .not()
          .or(ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty()));
    }
    else
    {
      disabledProperty()
        .bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.AdjustSystemSettings).not());
    }

    // Needed before the listener exists: it sets the first graphic and matches the label to a flag
    // that may already be true.
    updateGraphicAndText();

    editModeActive.addListener(e -> updateGraphicAndText());

    // Each click inverts the flag: false becomes true and the label shows the save text; the next
    // click sets it back to false.
    setEventHandler(event -> editModeActive.set(!editModeActive.get()));
  }

  private void updateGraphicAndText()
  {
    if (editModeActive.get())
    {
      textProperty().set(I18N.translate(EditAction.class, "EditAction.SaveText"));
      setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE));
    }
    else
    {
      textProperty().set(I18N.translate(EditAction.class, "EditAction.EditText"));
      setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.EDIT));
    }
  }
}
