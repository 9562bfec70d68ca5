package ch.schiller.ui.header;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.services.ObservableServerConnectionState;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

// Replacement for the missing library type ch.schiller.ui.header.NetworkInfo, written from its callers.
// Shows whether the server is reachable: the network icon, crossed out while it is not; the connected flag and the
// style class follow the program's ObservableServerConnectionState.
public class NetworkInfo extends HBox implements IHeaderInfo
{
    private final BooleanProperty connected = new SimpleBooleanProperty(this, "connected");

    public NetworkInfo()
    {
        getStyleClass().add("network-info");
        Label label = new Label();
        label.setId("NetworkInfoLabel");
        label.textProperty().bind(Bindings.when(connected).then(ESchillerIcon.NETWORK.getGlyph())
                                          .otherwise(ESchillerIcon.NETWORK.getGlyph() + ESchillerIcon.TIMES.getGlyph()));
        connected.addListener((o, was, is) -> {
            getStyleClass().removeAll("connected", "disconnected");
            getStyleClass().add(is ? "connected" : "disconnected");
        });
        getStyleClass().add("disconnected");
        getChildren().add(label);
        connected.bind(ServiceLookup.<ObservableServerConnectionState>lookup(ObservableServerConnectionState.class)
                                    .serverUnavailableProperty().not());
    }

    public BooleanProperty connectedProperty()
    {
        return connected;
    }
}
