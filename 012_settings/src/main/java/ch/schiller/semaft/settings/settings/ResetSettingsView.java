/*
 * Lets the user reset every setting of either the device level or the user level, with one button
 * for each level. A reset walks all registered key providers, writes null into each key of the
 * chosen level and counts how many values changed. The count and the level name appear in a label
 * that hides itself while empty. Each button's disabled state follows its own privilege, and in
 * network mode also the server being unavailable; the whole view is disabled only when both
 * privileges are missing. Button captions, holding the upper-cased device id and logged-in
 * principal, are refreshed on every resume.
 */
package ch.schiller.semaft.settings.settings;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.settings.ESettingsViews;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.settings.model.ISettingKey;
import ch.schiller.settings.model.ISettingKeyProvider;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.MissingResourceException;
import java.util.Objects;

import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This view is used to initiate a factory reset for the device or user settings.
 */
public class ResetSettingsView extends ActivityView {
    private static final Logger LOG = LoggerFactory.getLogger(ResetSettingsView.class);
    /**
     * Both buttons are assigned in onCreate, and onResume sets their captions, so creation must
     * come first.
     */
    private Button resetDeviceButton;
    private Button resetUserButton;

    /**
     * Shows the result of the last reset; null or empty text hides it.
     */
    private Label successLabel;

    /**
     * Create the factory reset view.
     */
    public ResetSettingsView(final Navigator navigator) {
        super(navigator, ESettingsViews.ResetSettingsView, ESchillerIcon.ROTATE_LEFT
                .createIconLabel());
        // The view is disabled only when the user has neither privilege; with just one, the view
        // stays usable and only the other button is disabled.
        disableProperty().bind(ServiceLookup.lookup(ObservablePrivileges
                .class).get(EPrivilege.AdjustSystemSettings)
                .not().and(ServiceLookup.lookup(ObservablePrivileges
                        .class).get(EPrivilege.AdjustUserSettings).not()));
    }

    protected Region onCreate() {
        Label infoLabel =
                new Label(I18N.translate(ResetSettingsView.class, "ResetSettingsView.ResetInfo.Text"));
        infoLabel.setWrapText(true);
        infoLabel.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.INFO_CIRCLE));
        infoLabel.getStyleClass().add("info-label");

        this.resetDeviceButton = new Button();
        this.resetDeviceButton.getStyleClass().add("reset-button");
        this.resetDeviceButton.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.LAPTOP));
        this.resetDeviceButton.setOnAction(b -> performFactoryReset(ESettingLevel.DEVICE));

        this.resetUserButton = new Button();
        this.resetUserButton.getStyleClass().add("reset-button");
        this.resetUserButton.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT));
        this.resetUserButton.setOnAction(b -> performFactoryReset(ESettingLevel.USER));

        // The network flag is read once, when the view is built. In network mode a reset also
        // needs the server to be reachable.
        if (BootstrapSettingsProvider.NETWORK.get()) {
            this.resetDeviceButton.disableProperty()
                    .bind(ServiceLookup.lookup(ObservablePrivileges
                            .class).get(EPrivilege.AdjustSystemSettings)
                            .not().or(ServiceLookup
                                    .lookup(ObservableServerConnectionState.class)
                                    .serverUnavailableProperty()));
            this.resetUserButton.disableProperty()
                    .bind(ServiceLookup.lookup(ObservablePrivileges
                            .class).get(EPrivilege.AdjustUserSettings)
                            .not().or(ServiceLookup
                                    .lookup(ObservableServerConnectionState.class)
                                    .serverUnavailableProperty()));
        } else {
            this.resetDeviceButton.disableProperty()
                    .bind(ServiceLookup.lookup(ObservablePrivileges
                            .class).get(EPrivilege.AdjustSystemSettings)
                            .not());

            this.resetUserButton.disableProperty()
                    .bind(ServiceLookup.lookup(ObservablePrivileges
                            .class).get(EPrivilege.AdjustUserSettings)
                            .not());
        }

        this.successLabel = new Label();
        this.successLabel.getStyleClass().add("success-label");

        // Visibility follows non-empty text and layout management follows visibility, so a cleared
        // label is hidden and takes no space.
        this.successLabel.visibleProperty().bind(this.successLabel.textProperty().isNotEmpty());
        this.successLabel.managedProperty().bind(this.successLabel.visibleProperty());

        HBox buttonBox = new HBox(this.resetDeviceButton, this.resetUserButton);
        buttonBox.getStyleClass().add("settings-view-hbox");

        GridPane grid = new GridPane();
        grid.getStyleClass().add("settings-view-grid");
        grid.addRow(0, infoLabel);
        grid.addRow(1, buttonBox);
        grid.addRow(2, this.successLabel);

        VBox vbox = new VBox();
        vbox.getStyleClass().add("settings-view-vbox");
        vbox.getChildren()
                .addAll(new Separator(Orientation.HORIZONTAL), grid,
                        new Separator(Orientation.HORIZONTAL));
        return vbox;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Captions are built here rather than in onCreate, so they show the device id and
        // principal current at each resume.
        this.resetDeviceButton.setText(I18N.translate(ResetSettingsView.class,
                "ResetSettingsView.ResetDeviceButton.Text",
                ServiceLookup.lookup(IDeviceInfo.class).getDeviceId().toUpperCase()));
        this.resetUserButton.setText(I18N.translate(ResetSettingsView.class,
                "ResetSettingsView.ResetUserButton.Text",
                ServiceLookup.lookup(ISecuritySubject.class).getPrincipal().toUpperCase()));
        // Clearing the text hides any message left from an earlier visit.
        this.successLabel.setText(null);
    }

    private void performFactoryReset(ESettingLevel level) {
        // Clearing first hides the previous result until this run's count is shown.
        this.successLabel.setText(null);

        int counter = 0;
        LOG.info("Perform factory reset");

        // Every registered provider is visited, and keys of the other level are skipped.
        for (ISettingKeyProvider provider : ServiceLookup.lookupAll(ISettingKeyProvider.class)) {
            String sectionName = provider.getSectionName();
            for (ISettingKey<?> setting : provider.getSettingKeys()) {
                if (setting.getLevel() != level) {
                    continue;
                }

                try {
                    LOG.debug("Reset setting {}/{}", sectionName, setting.getKeyName());
                } catch (MissingResourceException e) {
                    LOG.error("Translation for setting {} not found", setting.getKeyName(), e);
                }

                // A key counts only if its value differs, by Objects.equals, after null is
                // written. For example, of 5 user-level keys where 2 held other values, the
                // message reports 2.
                Object oldValue = setting.get();
                setting.set(null);
                Object newValue = setting.get();
                if (!Objects.equals(oldValue, newValue)) {
                    counter++;
                }
            }
        }

        // The message gets the changed-key count and the translated level name.
        this.successLabel.setText(
                I18N.translate(ResetSettingsView.class, "ResetSettingsView.ResetNotification.Text",
                        counter, EnumTranslator.translate(level)));
    }
}
