package ch.schiller.ui.header;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

// Replacement for the missing library type ch.schiller.ui.header.Header, written from its callers.
// The bar at the top of the window; status nodes are added on its right.
public class Header extends HBox
{
    private final HBox infoNodes = new HBox();

    public Header()
    {
        getStyleClass().add("header");
        infoNodes.getStyleClass().add("header-info");
        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        getChildren().addAll(spacer, infoNodes);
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
