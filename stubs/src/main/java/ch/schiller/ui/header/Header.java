package ch.schiller.ui.header;

import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.mainmenu.MainMenu;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import java.util.List;

// Replacement for the missing library type ch.schiller.ui.header.Header, written from its callers.
// The bar at the top of the window: the button of the main menu on its left, the current activity's info node and
// the station's status nodes on its right.
public class Header extends HBox
{
    private final HBox infoNodes = new HBox();
    private final HBox activityInfo = new HBox();
    private ObjectBinding<Node> activityInfoNode;

    public Header()
    {
        getStyleClass().add("header");
        infoNodes.getStyleClass().add("header-info");
        Button menuButton = new Button("\u2630");
        menuButton.setId("MainMenuButton");
        menuButton.getStyleClass().add("main-menu-button");
        menuButton.setOnAction(e -> toggleMainMenu());
        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        getChildren().addAll(menuButton, spacer, activityInfo, infoNodes);
        // the info node of the window's current activity
        parentProperty().addListener((o, oldParent, parent) -> {
            if (parent instanceof IApplicationWindow) {
                activityInfoNode = Bindings.select(((IApplicationWindow) parent).activityProperty(), "infoNode");
                activityInfoNode.addListener((ob, oldNode, node) -> activityInfo.getChildren().setAll(node == null ? List.of() : List.of(node)));
            }
        });
    }

    // The main menu is a sibling in the window's root.
    private void toggleMainMenu()
    {
        if (getScene() != null && getScene().getRoot().lookup(".main-menu") instanceof MainMenu) {
            ((MainMenu) getScene().getRoot().lookup(".main-menu")).toggleMenu();
        }
    }

    public void addInfoNode(Node node)
    {
        if (!infoNodes.getChildren().contains(node)) {
            infoNodes.getChildren().add(node);
        }
    }

    public void removeInfoNode(Node node)
    {
        infoNodes.getChildren().remove(node);
    }
}
