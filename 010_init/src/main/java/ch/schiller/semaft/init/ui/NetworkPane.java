/*
 * Builds an initialisation page where the user chooses between working against a server and
 * working standalone, and for the server case enters host and port and can test the connection.
 * Both radio buttons share one ToggleGroup, and the enabled state of host, port, the test button
 * and the save action are all bindings on its selected toggle, so they follow the choice on their
 * own. Callers read the outcome through isNetworked, getHost and getPort. checkConnection builds
 * an https config from the fields, probes the server, and reports the result in the info label.
 */
package ch.schiller.semaft.init.ui;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.LengthLimitedTextField;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.semaserver.util.impl.HttpsClientFactory;
import ch.schiller.semaserver.util.impl.ServerConnection;

import java.math.BigDecimal;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import org.controlsfx.validation.ValidationSupport;

public class NetworkPane extends AbstractInitPane {

    /**
     * Style class names swapped on the info label so a stylesheet can colour the result of the
     * last connection test.
     */
    private static final String SUCCESS = "success";
    private static final String ERROR = "error";

    private final LengthLimitedTextField hostTextfield;
    private final NumberTextField portTextfield;
    private final Label infoLabel;
    /**
     * Holds both choices; no toggle is selected initially, so until the user picks one the page
     * counts as incomplete.
     */
    private final ToggleGroup group;
    private final RadioButton connectedButton;

    public NetworkPane() {
        setId("NetworkPane");

        getStyleClass().addAll("init-pane", "server-pane");
        // Local to the constructor and only handed to the port field; nothing on this page reads
        // its overall validity.
        final ValidationSupport validationSupport = new ValidationSupport();

        final Label title = new Label(I18N.translate(NetworkPane.class, "NetworkPane.Title"));
        title.getStyleClass().add("title-node");

        final Label optionHint = new Label(I18N.translate(NetworkPane.class, "NetworkPane.OptionHint"));
        optionHint.getStyleClass().add("sub-node");
        optionHint.setWrapText(true);

        final Label finalHint = new Label(I18N.translate(NetworkPane.class, "NetworkPane.FinalHint"));
        finalHint.setGraphic(ESchillerIcon.EXCLAMATION_CIRCLE.createIconLabel());
        finalHint.getStyleClass().add("sub-node");
        finalHint.setWrapText(true);

        final Label connectedLabel = new Label(I18N.translate(NetworkPane.class, "NetworkPane.Connected"));
        connectedLabel.getStyleClass().add("sub-node");

        this.connectedButton = new RadioButton();
        connectedButton.setId("connectedRadioButton");
        connectedButton.getStyleClass().add("sub-node");

        final Label standaloneLabel = new Label(I18N.translate(NetworkPane.class, "NetworkPane.Standalone"));
        standaloneLabel.getStyleClass().add("sub-node");

        final RadioButton standaloneButton = new RadioButton();
        standaloneButton.setId("standaloneRadioButton");
        standaloneButton.getStyleClass().add("sub-node");

        this.group = new ToggleGroup();
        group.getToggles().addAll(connectedButton, standaloneButton);

        // Lets a click on the caption select the radio button, since the labels sit in separate
        // grid cells rather than being the buttons' own text.
        connectedLabel.setOnMouseClicked(e -> group.selectToggle(connectedButton));
        standaloneLabel.setOnMouseClicked(e -> group.selectToggle(standaloneButton));

        this.hostTextfield = new LengthLimitedTextField(BootstrapSettingsProvider.SERVER_HOST.getMaxLength());
        hostTextfield.setId("HostTextField");
        hostTextfield.getStyleClass().add("sub-node");
        hostTextfield.setText(BootstrapSettingsProvider.SERVER_HOST.get());
        // isNotEqualTo is also true while nothing is selected, so the host field starts disabled
        // until the connected option is chosen.
        hostTextfield.disableProperty().bind(group.selectedToggleProperty().isNotEqualTo(connectedButton));

        this.portTextfield = new NumberTextField(validationSupport, true);
        portTextfield.setId("PortTextField");
        portTextfield.getStyleClass().add("sub-node");
        portTextfield.setText(String.valueOf(BootstrapSettingsProvider.SERVER_PORT.get()));
        // Zero fraction digits plus the provider's min and max keep the field to whole port
        // numbers in the configured range.
        portTextfield.setMaxFractionsAllowed(0);
        portTextfield.setLowerLimit(BigDecimal.valueOf(BootstrapSettingsProvider.SERVER_PORT.getMinValue()));
        portTextfield.setUpperLimit(BigDecimal.valueOf(BootstrapSettingsProvider.SERVER_PORT.getMaxValue()));
        portTextfield.disableProperty().bind(group.selectedToggleProperty().isNotEqualTo(connectedButton));

        final Label connectionLabel = new Label();
        connectionLabel.getStyleClass().add("sub-node");
        connectionLabel.textProperty().bind(Bindings.when(hostTextfield.textProperty().isEmpty().or(portTextfield.validatedTextProperty().isEmpty()))
                .then("-").otherwise(Bindings.concat("https", "://", hostTextfield.textProperty(), ":", portTextfield.validatedTextProperty(), "/", "SemaServer")));
        connectionLabel.setMaxWidth(Integer.MAX_VALUE);

        final Button connectionButton = new Button(I18N.translate(NetworkPane.class, "ServerPane.TestConnection"));
        connectionButton.setId("ConnectionButton");
        connectionButton.getStyleClass().add("sub-node");
        connectionButton.setOnAction(e -> checkConnection());
        // The test needs a host, a validated port and the connected option; any one missing
        // disables the button.
        connectionButton.disableProperty().bind(hostTextfield.textProperty().isEmpty()
                .or(portTextfield.validatedTextProperty().isEmpty())
                .or(group.selectedToggleProperty().isNotEqualTo(connectedButton)));

        final Label hostLabel = new Label(I18N.translate(NetworkPane.class, "ServerPane.Host"));
        hostLabel.getStyleClass().add("sub-title-node");

        final Label portLabel = new Label(I18N.translate(NetworkPane.class, "ServerPane.Port"));
        portLabel.getStyleClass().add("sub-title-node");

        final Label urlLabel = new Label(I18N.translate(NetworkPane.class, "ServerPane.URL"));
        urlLabel.getStyleClass().add("sub-title-node");

        this.infoLabel = new Label();
        infoLabel.setId("InfoLabel");
        infoLabel.getStyleClass().add("sub-title-node");

        // The first column holds the radio buttons; the empty labels in later rows fill it so
        // host, port, URL and info line up indented under the connected option.
        int rowIdx = 0;
        final GridPane grid = new GridPane();
        grid.getStyleClass().add("gridpane");
        grid.addRow(rowIdx++, title);
        grid.addRow(rowIdx++, optionHint);
        grid.addRow(rowIdx++, finalHint);
        grid.addRow(rowIdx++, new Label());
        grid.addRow(rowIdx++, connectedButton, connectedLabel);
        grid.addRow(rowIdx++, new Label(), hostLabel, hostTextfield);
        grid.addRow(rowIdx++, new Label(), portLabel, portTextfield);
        grid.addRow(rowIdx++, new Label(), urlLabel, connectionLabel, connectionButton);
        grid.addRow(rowIdx++, new Label(), infoLabel);
        grid.addRow(rowIdx++, standaloneButton, standaloneLabel);
        grid.setMaxWidth(500);

        // A span of Integer.MAX_VALUE lets these nodes stretch across all remaining columns
        // instead of widening the first one.
        GridPane.setColumnSpan(title, Integer.MAX_VALUE);
        GridPane.setColumnSpan(optionHint, Integer.MAX_VALUE);
        GridPane.setColumnSpan(finalHint, Integer.MAX_VALUE);
        GridPane.setColumnSpan(connectedLabel, Integer.MAX_VALUE);
        GridPane.setColumnSpan(standaloneLabel, Integer.MAX_VALUE);
        GridPane.setHgrow(connectionLabel, Priority.ALWAYS);
        GridPane.setColumnSpan(hostTextfield, Integer.MAX_VALUE);
        GridPane.setColumnSpan(portTextfield, Integer.MAX_VALUE);
        GridPane.setColumnSpan(infoLabel, Integer.MAX_VALUE);

        // Save is blocked when no option is chosen, or when the connected option is chosen but
        // host or validated port is empty; choosing standalone enables it whatever the fields
        // contain.
        setDisableSaveBinding(group.selectedToggleProperty().isNull().or(group.selectedToggleProperty()
                .isEqualTo(connectedButton).and(hostTextfield.textProperty().isEmpty().or(portTextfield.validatedTextProperty().isEmpty()))));

        setCenter(grid);
    }

    /**
     * Returns false both for standalone and for no selection at all.
     */
    public boolean isNetworked() {
        return group.getSelectedToggle() == connectedButton;
    }

    public String getHost() {
        return hostTextfield.getText();
    }

    /**
     * Reads the raw text, not the validated text; Integer.parseInt throws NumberFormatException if
     * it is not a plain integer.
     */
    public int getPort() {
        return Integer.parseInt(portTextfield.getText());
    }

    /**
     * Returns true only if the server answers and reports at least the required version; the
     * button's handler ignores the result, and callers can use it directly.
     */
    public boolean checkConnection() {
        final ServerConnectionConfig serverConfig = new ServerConnectionConfig();
        serverConfig.setProtocol("https");
        serverConfig.setHost(hostTextfield.getText());
        // Integer.valueOf throws NumberFormatException on empty text; the button binding keeps it
        // disabled in that case.
        serverConfig.setPort(Integer.valueOf(portTextfield.validatedTextProperty().get()));
        serverConfig.setServer("SemaServer");
        // Try-with-resources closes the connection on every return path.
        try (final ServerConnection serverConnection = new ServerConnection(new HttpsClientFactory(), serverConfig)) {
            if (serverConnection.isServerReachable()) {
                if (serverConnection.getServerVersion() < BootstrapSettingsProvider.REQUIRED_SERVER_VERSION) {
                    // removeAll drops every copy of the opposite class so the label never carries
                    // both success and error at once.
                    infoLabel.getStyleClass().removeAll(SUCCESS);
                    infoLabel.getStyleClass().add(ERROR);
                    infoLabel.textProperty().set(I18N.translate(NetworkPane.class, "ServerPane.InvalidServerVersion.Text"));
                    return false;
                }
                infoLabel.getStyleClass().removeAll(ERROR);
                infoLabel.getStyleClass().add(SUCCESS);
                infoLabel.textProperty().set(I18N.translate(NetworkPane.class, "ServerPane.ConnectionSucceeded.Text"));
                return true;
            }
            infoLabel.getStyleClass().removeAll(SUCCESS);
            infoLabel.getStyleClass().add(ERROR);
            infoLabel.textProperty().set(I18N.translate(NetworkPane.class, "ServerPane.ConnectionFailed.Text"));
            return false;
        }
    }

}
