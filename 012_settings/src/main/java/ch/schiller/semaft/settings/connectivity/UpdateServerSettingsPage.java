/*
 * Builds the settings page for automatic updates: a toggle, host and port fields that depend on
 * it, a preview of the update server address, and a button that tests it. Unlike the server page,
 * the controls are added through the builder from the settings themselves. The preview label is
 * therefore refreshed by listeners on the host and port settings and by onDisplay. The connection
 * test reads the stored settings and asks ManifestService whether the server answers.
 */
package ch.schiller.semaft.settings.connectivity;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.update.ManifestService;

import java.util.Arrays;
import java.util.Collection;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringBinding;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

/**
 * Provides the settings for configuring update server connection settings.
 */
public class UpdateServerSettingsPage extends AbstractSettingsPage {

    private static final String SUCCESS = "success";
    private static final String ERROR = "error";

    /**
     * Created in createSettingsPageNode and rewritten by updateUrl, so updateUrl must not run
     * before the node exists.
     */
    private Label urlLabel;

    /** Creates a new instance. */
    public UpdateServerSettingsPage() {
        super(I18N.translate(UpdateServerSettingsPage.class, "settings.updateserver.title"), null);
    }

    @Override
    public int getPosition() {
        return 200;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(UpdateServerSettings.AUTO_UPDATE_ENABLED.getDisplayName(),
            UpdateServerSettings.HOST.getDisplayName(), UpdateServerSettings.PORT.getDisplayName());
    }

    @Override
    protected Node createSettingsPageNode() {
        // True while automatic update is off; used as the condition for the host and port rows
        // below.
        final BooleanBinding disableAutoUpdate = Bindings.equal(UpdateServerSettings.AUTO_UPDATE_ENABLED,
            Boolean.FALSE);
        final SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty()).addSetting(
            UpdateServerSettings.AUTO_UPDATE_ENABLED)
            .setCssStyleClassForComponents("info-text-label")
            .addInfoTextNode(I18N.translate(UpdateServerSettingsPage.class, "settings.updateserver.info"));

        this.urlLabel = builder.createLabel(null);
        // Both invalidation listeners keep the preview in step whenever the stored host or port
        // changes.
        UpdateServerSettings.HOST.addListener(observable -> updateUrl());
        UpdateServerSettings.PORT.addListener(observable -> updateUrl());

        final Label infoLabel = builder.createLabel(null);
        infoLabel.getStyleClass().add("warning-text-label");
        // The button's condition binding is true while the host or the port as text is empty.
        Button connectionButton = builder.setCssStyleClassForComponents("info-text-label")
            .createButton(I18N.translate(UpdateServerSettingsPage.class, "settings.updateserver.testconnection.text"),
                e -> checkConnection(infoLabel), UpdateServerSettings.HOST.isEmpty()
                    .or(StringBinding.stringExpression(UpdateServerSettings.PORT).isEmpty()));

        final BorderPane buttonPane = new BorderPane(this.urlLabel);
        buttonPane.setRight(connectionButton);

        // Host and port are added with disableAutoUpdate as their condition, so their rows depend
        // on the toggle. The URL row leaves its third column empty, and the info label sits in the
        // second column of the last row.
        final Node node =
            builder.setCssStyleClassForComponents(null).addSeparator().addConditionalSetting(disableAutoUpdate,
                UpdateServerSettings.HOST).addConditionalSetting(disableAutoUpdate, UpdateServerSettings.PORT)
            .addNodes(new Node[]{
                builder.createLabel(I18N.translate(UpdateServerSettingsPage.class, "settings.updateserver.url.text")),
                buttonPane,
                null
            })
            .addNodes(new Node[]{null, infoLabel}).build();
        node.getStyleClass().add("updateserver-settings-page");

        return node;
    }

    @Override
    public void onDisplay() {
        // Recomputes the preview each time the page is shown, since the settings may have changed
        // while it was hidden.
        updateUrl();
    }

    private void updateUrl() {
        if (UpdateServerSettings.HOST.isEmpty()
            .or(StringBinding.stringExpression(UpdateServerSettings.PORT).isEmpty()).get()) {
            this.urlLabel.setText("-");
        } else {
            this.urlLabel.setText(UpdateServerSettings.PROTOCOL + "://" + UpdateServerSettings.HOST.get() + ':'
                + UpdateServerSettings.PORT.get() + '/' + UpdateServerSettings.SERVERNAME);
        }
    }

    /**
     * Tests the stored settings, not any unsaved input, through a new ManifestService. The label's
     * style class is swapped as on the server page, so only the latest result's class remains.
     */
    private void checkConnection(final Label infoLabel) {
        ServerConnectionConfig serverConfig = new ServerConnectionConfig();
        serverConfig.setProtocol(UpdateServerSettings.PROTOCOL);
        serverConfig.setHost(UpdateServerSettings.HOST.get());
        serverConfig.setPort(UpdateServerSettings.PORT.get());
        serverConfig.setServer(UpdateServerSettings.SERVERNAME);
        ManifestService service = new ManifestService();
        service.setServerConfig(serverConfig);
        if (service.isServerReachable()) {
            infoLabel.getStyleClass().removeAll(ERROR);
            infoLabel.getStyleClass().add(SUCCESS);
            infoLabel.textProperty()
                .set(I18N.translate(UpdateServerSettingsPage.class, "settings.updateserver.connectionsucceeded.text"));
        } else {
            infoLabel.getStyleClass().removeAll(SUCCESS);
            infoLabel.getStyleClass().add(ERROR);
            infoLabel.textProperty()
                .set(I18N.translate(UpdateServerSettingsPage.class, "settings.updateserver.connectionfailed.text"));
        }
    }
}
