/*
 * Builds a settings page for the server host and port, with a live preview of the HTTPS address
 * and a button that tests whether the server answers. The text fields are detached from the stored
 * settings, so edits stay in the fields while the page is open. onDisplay loads the stored values
 * into the fields, and onHide writes them back. createSettingsPageNode must run before onDisplay,
 * onHide or the test button, because it creates the fields they use. In SDS mode with networking
 * on, the page also shows the startup delay setting.
 */
package ch.schiller.semaft.settings.connectivity;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.semaserver.util.impl.HttpsClientFactory;
import ch.schiller.semaserver.util.impl.ServerConnection;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.Arrays;
import java.util.Collection;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Provides the settings for configuring server connection settings.
 */
public class SemaServerSettingsPage extends AbstractSettingsPage {

    /**
     * Style class names swapped on the result label so it carries only one of them after a test.
     */
    private static final String SUCCESS = "success";
    private static final String ERROR = "error";

    /**
     * Set in createSettingsPageNode; read by onDisplay, onHide and checkConnection.
     */
    private TextField hostTextField;
    private NumberTextField portTextField;

    /** Creates a new instance. */
    public SemaServerSettingsPage() {
        super(I18N.translate(SemaServerSettingsPage.class, "settings.semaserver.title"), null);
    }

    @Override
    public int getPosition() {
        // Position value for this page; the update server page in the same category returns 200.
        return 100;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(BootstrapSettingsProvider.SERVER_HOST.getDisplayName(),
            BootstrapSettingsProvider.SERVER_PORT.getDisplayName());
    }

    @Override
    protected Node createSettingsPageNode() {
        final SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
        this.hostTextField = builder.createTextField(BootstrapSettingsProvider.SERVER_HOST);
        // Removes the field's bidirectional binding to the host setting, so typing does not change
        // the setting; onHide copies the text across instead.
        this.hostTextField.textProperty().unbindBidirectional(BootstrapSettingsProvider.SERVER_HOST);
        this.portTextField = builder.createNumericTextField(BootstrapSettingsProvider.SERVER_PORT);
        this.portTextField.validatedTextProperty().unbindBidirectional(BootstrapSettingsProvider.SERVER_PORT);

        Label urlLabel = builder.setCssStyleClassForComponents("info-text-label").createLabel(null);
        urlLabel.textProperty().bind(Bindings.when(this.hostTextField.textProperty().isEmpty()
            .or(this.portTextField.validatedTextProperty().isEmpty())).then("-").otherwise(
                Bindings.concat("https", "://", this.hostTextField.textProperty(), ":",
                    this.portTextField.validatedTextProperty(), "/", "SemaServer")));

        final Label infoLabel = builder.setCssStyleClassForComponents("warning-text-label").createLabel(null);
        // The condition passed to createButton is true while the stored host or the stored port as
        // text is empty; it watches the settings, not the field contents.
        Button connectionButton = builder.setCssStyleClassForComponents("info-text-label")
            .createButton(I18N.translate(SemaServerSettingsPage.class, "settings.semaserver.testconnection.text"),
                e -> checkConnection(infoLabel), BootstrapSettingsProvider.SERVER_HOST.isEmpty()
                    .or(StringBinding.stringExpression(BootstrapSettingsProvider.SERVER_PORT).isEmpty()));

        final BorderPane buttonPane = new BorderPane(urlLabel);
        buttonPane.setRight(connectionButton);

        builder.setCssStyleClassForComponents(null)
            .addNodes(new Node[]{
                builder.createLabel(BootstrapSettingsProvider.SERVER_HOST.getDisplayName()),
                this.hostTextField,
                builder.createElevateNode(BootstrapSettingsProvider.SERVER_HOST)
            })
            .addNodes(new Node[]{
                builder.createLabel(BootstrapSettingsProvider.SERVER_PORT.getDisplayName()),
                this.portTextField,
                builder.createElevateNode(BootstrapSettingsProvider.SERVER_PORT)}
            )
            .addNodes(new Node[]{
                builder.createLabel(I18N.translate(SemaServerSettingsPage.class, "settings.semaserver.url.text")),
                buttonPane,
                null
            })
            .addNodes(new Node[]{null, infoLabel});

        // The startup delay setting and its hint appear only when the application runs in SDS mode
        // with networking enabled.
        if (ESemaMode.getCurrent() == ESemaMode.SDS && BootstrapSettingsProvider.NETWORK.get()) {
            builder
                .addSeparator()
                .addSetting(BootstrapSettingsProvider.STARTUP_DELAY)
                .setCssStyleClassForComponents("info-text-label").addInfoTextNode(I18N
                    .translate(SemaServerSettingsPage.class, "settings.application.startupdelay.seconds.hint"));
        }

        final Node node = builder.build();
        node.getStyleClass().add("semaserver-settings-page");

        // Lets both fields take the spare width of their grid column.
        GridPane.setHgrow(this.hostTextField, Priority.ALWAYS);
        GridPane.setHgrow(this.portTextField, Priority.ALWAYS);

        return node;
    }

    @Override
    public void onDisplay() {
        super.onDisplay();

        // Reloads the stored values each time the page is shown, replacing any text left from an
        // earlier visit.
        this.hostTextField.setText(BootstrapSettingsProvider.SERVER_HOST.get());
        this.portTextField.setText(String.valueOf(BootstrapSettingsProvider.SERVER_PORT.get()));
    }

    @Override
    public void onHide() {
        BootstrapSettingsProvider.SERVER_HOST.set(this.hostTextField.getText());
        // A null validated port text falls back to the setting's default value rather than being
        // parsed.
        if (this.portTextField.validatedTextProperty().get() != null) {
            BootstrapSettingsProvider.SERVER_PORT
                .set(Integer.valueOf(this.portTextField.validatedTextProperty().get()));
        } else {
            BootstrapSettingsProvider.SERVER_PORT.set(BootstrapSettingsProvider.SERVER_PORT.getDefaultValue());
        }
        super.onHide();
    }

    /**
     * Tests reachability over HTTPS at the SemaServer path, using the values currently in the
     * fields rather than the stored settings. A null or empty port uses the port setting's
     * default.
     */
    private void checkConnection(final Label infoLabel) {
        ServerConnectionConfig serverConfig = new ServerConnectionConfig();
        serverConfig.setProtocol("https");
        serverConfig.setHost(this.hostTextField.getText());
        final String port = this.portTextField.validatedTextProperty().get();
        serverConfig.setPort(port == null || port.isEmpty() ? BootstrapSettingsProvider.SERVER_PORT.getDefaultValue()
            : Integer.valueOf(port));
        serverConfig.setServer("SemaServer");
        // try-with-resources closes the connection after the single reachability check.
        try (ServerConnection serverConnection = new ServerConnection(new HttpsClientFactory(), serverConfig)) {
            if (serverConnection.isServerReachable()) {
                // removeAll drops every copy of the opposite class before adding this one, so the
                // label ends with the class for the latest result.
                infoLabel.getStyleClass().removeAll(ERROR);
                infoLabel.getStyleClass().add(SUCCESS);
                infoLabel.textProperty()
                    .set(I18N.translate(SemaServerSettingsPage.class, "settings.semaserver.connectionsucceeded.text"));
            } else {
                infoLabel.getStyleClass().removeAll(SUCCESS);
                infoLabel.getStyleClass().add(ERROR);
                infoLabel.textProperty()
                    .set(I18N.translate(SemaServerSettingsPage.class, "settings.semaserver.connectionfailed.text"));
            }
        }
    }
}
