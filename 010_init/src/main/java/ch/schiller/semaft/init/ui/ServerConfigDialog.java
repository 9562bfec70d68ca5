/*
 * Shows a modal dialog for editing the server host and port, starting from the stored bootstrap
 * settings, with a button to test the resulting https connection. The outer dialog owns one
 * ValidationSupport that the inner ServerPane uses through its enclosing instance, so the host
 * validator and the port field report into the same object whose invalid state disables Apply. The
 * ServerPane constructor reads that field, so it must be built after the ValidationSupport exists.
 * After the dialog closes, callers read the entered values through getHost and getPort, which go
 * straight to the pane's text fields.
 */
package ch.schiller.semaft.init.ui;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.fx.components.LengthLimitedTextField;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.semaserver.util.impl.HttpsClientFactory;
import ch.schiller.semaserver.util.impl.ServerConnection;
import ch.schiller.ui.FTDialog;

import java.math.BigDecimal;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

public class ServerConfigDialog extends FTDialog {

    /**
     * Shared with the inner pane; its invalid property is the only thing that gates the Apply
     * button.
     */
    private final ValidationSupport validationSupport;

    private final ServerPane serverPane;

    public ServerConfigDialog(final Window ownerWindow) {
        super(I18N.translate(ServerConfigDialog.class, "ServerPane.Title"), SchillerIconViewFactory.createGlyph(ESchillerIcon.NETWORK), "ServerConfigDialog");

        // Must be assigned before ServerPane is created, because that constructor registers
        // validators on it.
        this.validationSupport = new ValidationSupport();
        this.serverPane = new ServerPane();

        getDialogPane().setContent(serverPane);
        getDialogPane().getButtonTypes().add(ButtonType.APPLY);
        final Button apply = (Button) getDialogPane().lookupButton(ButtonType.APPLY);
        apply.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE));
        apply.setId("SaveButton");
        // Apply stays disabled while any registered validation fails, for example while the host
        // is blank.
        apply.disableProperty().bind(validationSupport.invalidProperty());
        apply.setDefaultButton(true);
    }

    public String getHost() {
        return serverPane.hostTextfield.getText();
    }

    /**
     * Parses the raw field text with Integer.valueOf, which throws NumberFormatException if it is
     * not a plain integer.
     */
    public Integer getPort() {
        return Integer.valueOf(serverPane.portTextfield.getText());
    }

    /**
     * Non-static inner class so it can reach the dialog's validationSupport; it holds the fields
     * the dialog's getters read.
     */
    private class ServerPane extends BorderPane {

        private static final String SUCCESS = "success";
        private static final String ERROR = "error";

        private final LengthLimitedTextField hostTextfield;
        private final NumberTextField portTextfield;
        private final Label infoLabel;

        public ServerPane() {
            setId("ServerPane");
            getStyleClass().addAll("init-pane", "server-pane");

            this.hostTextfield = new LengthLimitedTextField(BootstrapSettingsProvider.SERVER_HOST.getMaxLength());
            hostTextfield.setId("HostTextField");
            hostTextfield.getStyleClass().add("sub-node");
            hostTextfield.setText(BootstrapSettingsProvider.SERVER_HOST.get());
            // Registered with required set to false; the blank check is done in isHostValid, so
            // whitespace-only hosts also fail.
            final Validator<String> validator = (control, value) -> isHostValid(control, value);
            validationSupport.registerValidator(hostTextfield, false, validator);

            // Passing the dialog's ValidationSupport lets the port field's own validation affect
            // Apply as well.
            this.portTextfield = new NumberTextField(validationSupport, true);
            portTextfield.setId("PortTextField");
            portTextfield.getStyleClass().add("sub-node");
            portTextfield.setText(String.valueOf(BootstrapSettingsProvider.SERVER_PORT.get()));
            portTextfield.setMaxFractionsAllowed(0);
            portTextfield.setLowerLimit(BigDecimal.valueOf(BootstrapSettingsProvider.SERVER_PORT.getMinValue()));
            portTextfield.setUpperLimit(BigDecimal.valueOf(BootstrapSettingsProvider.SERVER_PORT.getMaxValue()));

            final Label urlLabel = new Label();
            urlLabel.getStyleClass().add("sub-node");
            urlLabel.textProperty().bind(Bindings.when(hostTextfield.textProperty().isEmpty().or(portTextfield.validatedTextProperty().isEmpty()))
                    .then("-").otherwise(Bindings.concat("https", "://", hostTextfield.textProperty(), ":", portTextfield.validatedTextProperty(), "/", "SemaServer")));
            urlLabel.setMaxWidth(Integer.MAX_VALUE);

            final Button connectionButton = new Button(I18N.translate(ServerPane.class, "ServerPane.TestConnection"));
            connectionButton.setId("ConnectionButton");
            connectionButton.getStyleClass().add("sub-node");
            connectionButton.setOnAction(e -> checkConnection());
            // Unlike the network page there is no mode choice, so only empty host or port disables
            // the test.
            connectionButton.disableProperty().bind(hostTextfield.textProperty().isEmpty().or(portTextfield.validatedTextProperty().isEmpty()));

            final BorderPane urlContainer = new BorderPane();
            urlContainer.setCenter(urlLabel);
            urlContainer.setRight(connectionButton);
            urlContainer.getStyleClass().add("url-container");

            final Pane gap1 = new Pane();
            gap1.getStyleClass().add("gap");
            final Pane gap2 = new Pane();
            gap2.getStyleClass().add("gap");

            final Label hostLabel = new Label(I18N.translate(ServerPane.class, "ServerPane.Host"));
            hostLabel.getStyleClass().add("sub-title-node");

            final Label portLabel = new Label(I18N.translate(ServerPane.class, "ServerPane.Port"));
            portLabel.getStyleClass().add("sub-title-node");

            final Label urlCaption = new Label(I18N.translate(ServerPane.class, "ServerPane.URL"));
            urlCaption.getStyleClass().add("sub-title-node");

            this.infoLabel = new Label();
            infoLabel.setId("InfoLabel");
            infoLabel.getStyleClass().add("sub-title-node");

            final GridPane grid = new GridPane();
            grid.getStyleClass().add("gridpane");

            // The two gap panes only add styled vertical spacing above the inputs.
            int rowIdx = 0;
            grid.addRow(rowIdx++, gap1);
            grid.addRow(rowIdx++, gap2);
            grid.addRow(rowIdx++, hostLabel, hostTextfield);
            grid.addRow(rowIdx++, portLabel, portTextfield);
            grid.addRow(rowIdx++, urlCaption, urlContainer);
            // Placed in column 1 so the result message lines up under the input fields rather than
            // the captions.
            grid.add(infoLabel, 1, rowIdx++);

            setCenter(grid);
        }

        /**
         * Returns true only when the server is reachable and its version is at least the required
         * one; the button's handler ignores the result.
         */
        public boolean checkConnection() {
            final ServerConnectionConfig serverConfig = new ServerConnectionConfig();
            serverConfig.setProtocol("https");
            serverConfig.setHost(hostTextfield.getText());
            serverConfig.setPort(Integer.valueOf(portTextfield.validatedTextProperty().get()));
            serverConfig.setServer("SemaServer");
            // The connection is closed on every return path; exceptions from the probe are not
            // caught here.
            try (final ServerConnection serverConnection = new ServerConnection(new HttpsClientFactory(), serverConfig)) {
                if (serverConnection.isServerReachable()) {
                    if (serverConnection.getServerVersion() < BootstrapSettingsProvider.REQUIRED_SERVER_VERSION) {
                        // removeAll drops every copy of the opposite class, so the label keeps at
                        // most one of the two result styles.
                        infoLabel.getStyleClass().removeAll(SUCCESS);
                        infoLabel.getStyleClass().add(ERROR);
                        infoLabel.textProperty().set(I18N.translate(ServerPane.class, "ServerPane.InvalidServerVersion.Text"));
                        return false;
                    }
                    infoLabel.getStyleClass().removeAll(ERROR);
                    infoLabel.getStyleClass().add(SUCCESS);
                    infoLabel.textProperty().set(I18N.translate(ServerPane.class, "ServerPane.ConnectionSucceeded.Text"));
                    return true;
                }
                infoLabel.getStyleClass().removeAll(SUCCESS);
                infoLabel.getStyleClass().add(ERROR);
                infoLabel.textProperty().set(I18N.translate(ServerPane.class, "ServerPane.ConnectionFailed.Text"));
                return false;
            }
        }

        /**
         * Validator for the host field: blank or whitespace-only text yields an error message
         * attached to the control, anything else yields an empty result.
         */
        private ValidationResult isHostValid(final Control control, final String newValue) {
            if (Strings.isBlank(newValue)) {
                return new ValidationResult().add(ValidationMessage.error(
                        control, I18N.translate(ServerPane.class, "ServerPane.HostTextField.Empty")));
            }
            return new ValidationResult();
        }
    }
}
