package ch.schiller.ui.header;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

// Replacement for the missing library type ch.schiller.ui.header.NetworkInfo, written from its callers.
// Shows whether the server is reachable; the style class follows the connected flag.
public class NetworkInfo extends HBox implements IHeaderInfo
{
    private final BooleanProperty connected = new SimpleBooleanProperty(this, "connected");

    public NetworkInfo()
    {
        getStyleClass().add("network-info");
        Label label = new Label();
        label.setId("NetworkInfoLabel");
        connected.addListener((o, was, is) -> {
            getStyleClass().removeAll("connected", "disconnected");
            getStyleClass().add(is ? "connected" : "disconnected");
        });
        getStyleClass().add("disconnected");
        getChildren().add(label);
    }

    public BooleanProperty connectedProperty()
    {
        return connected;
    }
}
