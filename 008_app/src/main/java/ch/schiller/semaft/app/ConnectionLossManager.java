/*
 * In SEMA mode only, disables the given root node while the server is unreachable and shows an
 * error dialog each time it becomes unreachable. The dialog listener is dropped as soon as the
 * server host or port setting changes. After that the node stays bound to the property, but no
 * more dialogs appear. In any other mode the constructor does nothing.
 */
package ch.schiller.semaft.app;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.ui.Dialogs;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

public class ConnectionLossManager {

    public ConnectionLossManager(Node rootPane) {
        if (ESemaMode.getCurrent() == ESemaMode.SEMA) {
            ReadOnlyBooleanProperty notReachable = ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty();
            ServerNotReachableListener listener = new ServerNotReachableListener();

            // The binding works both ways: the node is enabled again as soon as the server is
            // reachable, and its disable state cannot be set directly while bound.
            rootPane.disableProperty().bind(notReachable);
            notReachable.addListener(listener);
            // A change to either host or port removes the listener, and removing it a second time
            // has no effect.
            BootstrapSettingsProvider.SERVER_HOST.addListener((obs, oldV, newV) -> notReachable.removeListener(listener));
            BootstrapSettingsProvider.SERVER_PORT.addListener((obs, oldV, newV) -> notReachable.removeListener(listener));
        }
    }

    private class ServerNotReachableListener implements ChangeListener<Boolean> {
        @Override
        public final void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) {
            // Only a change to true, meaning the server has just become unreachable, shows the
            // dialog; recovery shows nothing.
            if (newValue) {
                // Platform.runLater moves the dialog to the JavaFX application thread, whatever
                // thread fired the change.
                Platform.runLater(() -> Dialogs.showError(
                        I18N.translate(ServerNotReachableListener.class, "ServerNotReachableListener.ConnectionLost.Title"),
                        I18N.translate(ServerNotReachableListener.class, "ServerNotReachableListener.Workstation.Text"),
                        "ConnectionLostDialog"));
            }
        }
    }
}
