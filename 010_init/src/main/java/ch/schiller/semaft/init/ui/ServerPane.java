/*
 * Builds a setup pane where the user enters a server host and port, both prefilled from the
 * bootstrap settings, and where it shows the resulting HTTPS address and can test it. The
 * constructor ties the address label, the test button and the save-disable binding to one shared
 * condition: the host text or the validated port text is empty. checkConnection builds a
 * connection config from the current fields and probes the server. It reports the outcome through
 * infoLabel's text and style classes and returns true only for a reachable server of sufficient
 * version.
 */
package ch.schiller.semaft.init.ui;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.LengthLimitedTextField;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.semaserver.util.impl.HttpsClientFactory;
import ch.schiller.semaserver.util.impl.ServerConnection;

import java.math.BigDecimal;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import org.controlsfx.validation.ValidationSupport;

public class ServerPane extends AbstractInitPane {
    /**
     * Style classes switched on infoLabel by checkConnection; each branch removes every occurrence
     * of the opposite class before adding its own.
     */
    private static final String SUCCESS = "success";
    private static final String ERROR = "error";

    private final LengthLimitedTextField hostTextfield;
    private final NumberTextField portTextfield;
    private final Label infoLabel;

    public ServerPane() {

        setId("ServerPane");
        getStyleClass().addAll("init-pane", "server-pane");
        // Passed to the port field so that input outside the limits or with fractions is flagged.
        final ValidationSupport validationSupport = new ValidationSupport();

        Label title = new Label(I18N.translate(ServerPane.class, "ServerPane.Title"));
        title.getStyleClass().add("title-node");

        hostTextfield = new LengthLimitedTextField(BootstrapSettingsProvider.SERVER_HOST.getMaxLength());
        hostTextfield.setId("HostTextField");
        hostTextfield.getStyleClass().add("sub-node");
        hostTextfield.setText(BootstrapSettingsProvider.SERVER_HOST.get());

        portTextfield = new NumberTextField(validationSupport, true);
        portTextfield.setId("PortTextField");
        portTextfield.getStyleClass().add("sub-node");
        portTextfield.setText(String.valueOf(BootstrapSettingsProvider.SERVER_PORT.get()));
        // Zero fraction digits plus the setting's min and max limits keep the validated port an
        // integer within the allowed range.
        portTextfield.setMaxFractionsAllowed(0);
        portTextfield.setLowerLimit(BigDecimal.valueOf(BootstrapSettingsProvider.SERVER_PORT.getMinValue()));
        portTextfield.setUpperLimit(BigDecimal.valueOf(BootstrapSettingsProvider.SERVER_PORT.getMaxValue()));

        Label connectionLabel = new Label();
        connectionLabel.getStyleClass().add("sub-node");
        connectionLabel.textProperty()
                .bind(Bindings.when(
                    hostTextfield.textProperty().isEmpty().or(portTextfield.validatedTextProperty().isEmpty()))
                    .then("-")
                    .otherwise(Bindings.concat("https", "://", hostTextfield.textProperty(), ":",
                        portTextfield.validatedTextProperty(), "/", "SemaServer")));
        // Together with Hgrow ALWAYS below, this lets the address label take the row's spare
        // width.
        connectionLabel.setMaxWidth(Integer.MAX_VALUE);
        Button connectionButton = new Button(I18N.translate(ServerPane.class, "ServerPane.TestConnection"));
        connectionButton.setId("ConnectionButton");
        connectionButton.getStyleClass().add("sub-node");
        connectionButton.setOnAction(e -> checkConnection());
        // Uses the same empty check as the label and the save binding, so a click always reaches
        // checkConnection with a non-empty validated port text.
        connectionButton.disableProperty().bind(
            hostTextfield.textProperty().isEmpty().or(portTextfield.validatedTextProperty().isEmpty()));

        Label hostLabel = new Label(I18N.translate(ServerPane.class, "ServerPane.Host"));
        hostLabel.getStyleClass().add("sub-title-node");
        Label portLabel = new Label(I18N.translate(ServerPane.class, "ServerPane.Port"));
        portLabel.getStyleClass().add("sub-title-node");
        Label urlLabel = new Label(I18N.translate(ServerPane.class, "ServerPane.URL"));
        urlLabel.getStyleClass().add("sub-title-node");

        infoLabel = new Label();
        infoLabel.setId("InfoLabel");
        infoLabel.getStyleClass().add("sub-title-node");

        int rowIdx = 0;
        GridPane grid = new GridPane();
        grid.getStyleClass().add("gridpane");
        // The empty Label in the first column of each later row indents those rows beneath the
        // title.
        grid.addRow(rowIdx++, new Node[]{title});
        grid.addRow(rowIdx++, new Node[]{new Label(), hostLabel, hostTextfield});
        grid.addRow(rowIdx++, new Node[]{new Label(), portLabel, portTextfield});
        grid.addRow(rowIdx++, new Node[]{new Label(), urlLabel, connectionLabel, connectionButton});
        grid.addRow(rowIdx++, new Node[]{new Label(), infoLabel});

        grid.setMaxWidth(500);
        // A span of Integer.MAX_VALUE makes the node cover all remaining columns, so the wider
        // four-column address row does not squeeze it.
        GridPane.setColumnSpan(title, Integer.MAX_VALUE);
        GridPane.setHgrow(connectionLabel, Priority.ALWAYS);
        GridPane.setColumnSpan(hostTextfield, Integer.MAX_VALUE);
        GridPane.setColumnSpan(portTextfield, Integer.MAX_VALUE);
        GridPane.setColumnSpan(infoLabel, Integer.MAX_VALUE);
        // Saving is blocked under the same condition that disables the connection test.
        setDisableSaveBinding(hostTextfield.textProperty().isEmpty().or(portTextfield.validatedTextProperty().isEmpty()));

        setCenter(grid);
    }

    public String getHost() {
        return hostTextfield.getText();
    }

    public int getPort() {
        // Parses the raw field text, not the validated text. Non-integer text throws
        // NumberFormatException.
        return Integer.parseInt(portTextfield.getText());
    }

    public boolean checkConnection() {
        ServerConnectionConfig serverConfig = new ServerConnectionConfig();
        serverConfig.setProtocol("https");
        serverConfig.setHost(hostTextfield.getText());
        // Reads the validated text, unlike getPort, so the value matches what the address label
        // shows.
        serverConfig.setPort(Integer.valueOf(portTextfield.validatedTextProperty().get()));
        serverConfig.setServer("SemaServer");
        // Try-with-resources closes the connection on each of the three return paths.
        try (ServerConnection serverConnection = new ServerConnection(new HttpsClientFactory(), serverConfig)) {
            if (serverConnection.isServerReachable()) {
                // A reachable server older than REQUIRED_SERVER_VERSION still counts as a failure,
                // with its own message.
                if (serverConnection.getServerVersion() < BootstrapSettingsProvider.REQUIRED_SERVER_VERSION) {
                    infoLabel.getStyleClass().removeAll(SUCCESS);
                    infoLabel.getStyleClass().add(ERROR);
                    infoLabel.textProperty().set(I18N.translate(ServerPane.class, "ServerPane.InvalidServerVersion.Text"));
                    return false;
                } else {
                    infoLabel.getStyleClass().removeAll(ERROR);
                    infoLabel.getStyleClass().add(SUCCESS);
                    infoLabel.textProperty().set(I18N.translate(ServerPane.class, "ServerPane.ConnectionSucceeded.Text"));
                    return true;
                }
            } else {
                infoLabel.getStyleClass().removeAll(SUCCESS);
                infoLabel.getStyleClass().add(ERROR);
                infoLabel.textProperty().set(I18N.translate(ServerPane.class, "ServerPane.ConnectionFailed.Text"));
                return false;
            }
        }
    }
}
