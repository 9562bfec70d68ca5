/*
 * A button that presents one IHomeScreenAction. The id, handler and graphic are set once.
 * Visibility, enablement and text stay bound to the action until dispose unbinds them.
 */
package ch.schiller.semaft.activity.homescreen;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActionEditModeProperty;

import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;

/**
 * Button which can be added into a HomeScreen.
 */
public final class HomeScreenButton extends Button {

  public HomeScreenButton(IHomeScreenAction action) {
    setId(action.getKey());
    setOnAction(action.getOnAction());
    setGraphic(action.createHomeScreenGraphic());
    getStyleClass().add("homescreen-action");
    visibleProperty().bind(action.hasPrivilegeExpression());
    // The button is disabled while edit mode is on, or while the action's option requirement is
    // not met.
    disableProperty().bind(ServiceLookup.lookup(ActionEditModeProperty.class).or(action.hasOptionExpression().not()));
    textProperty().bind(action.displayNameProperty());
    // Zero anchors on all four sides stretch the button to fill its AnchorPane parent.
    AnchorPane.setTopAnchor(this, 0.0);
    AnchorPane.setLeftAnchor(this, 0.0);
    AnchorPane.setBottomAnchor(this, 0.0);
    AnchorPane.setRightAnchor(this, 0.0);
  }

  public void dispose() {
    visibleProperty().unbind();
    disableProperty().unbind();
    textProperty().unbind();
  }
}
