/*
 * Builds the setup step where the user supplies a license, either by typing a license key that is
 * checked locally or by entering an activation key that a background service sends to the license
 * server in exchange for a license key. A toggle group picks the method, and switching methods
 * clears the other field and the current error. Text listeners drive the checks: a complete
 * activation key restarts the single ActivationService, and its result goes through the same local
 * check as a typed license key. The last key that passes is kept for getLicense, and every error
 * resets it to null.
 */
package ch.schiller.semaft.init.ui;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.fx.components.MaskTextField;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.licensing.simple.entity.LicenseKey;
import ch.schiller.licensing.simple.exception.ExpiredLicenseException;
import ch.schiller.licensing.simple.exception.LicenseException;
import ch.schiller.persistence.semaserver.rest.LicenseRestService;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaserver.util.exception.ServerConnectionException;

import java.util.Optional;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.css.PseudoClass;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Status icons, error label and save enablement are driven by bindings to the toggle selection and
 * to the activation service's running state, so most state changes need no explicit UI updates.
 */
public class LicensePane extends AbstractInitPane {

    private static final Logger LOG = LoggerFactory.getLogger(LicensePane.class);

    /**
     * Toggled by hand on the two caption labels, which are plain labels with no disable property
     * bound to the toggle.
     */
    private static final PseudoClass DISABLED_PSEUDO_CLASS = PseudoClass.getPseudoClass("disabled");

    private final MaskTextField activationKeyTextfield;
    private final Label validActivationLabel;
    private final MaskTextField licenseKeyTextfield;
    private final Label validLicenseLabel;
    private final Label errorLabel;
    private final ToggleGroup group;
    private final RadioButton activationButton;
    private final RadioButton licenseButton;

    /**
     * One service instance is reused for every activation attempt; restart() cancels any running
     * request before starting a new one.
     */
    private final ActivationService activationService = new ActivationService();
    /**
     * Holds the key from the last successful check; showError sets it back to null, so getLicense
     * returns null after any error.
     */
    private String licenseKey;

    public LicensePane(String errorText) {
        setId("LicensePane");
        getStyleClass().addAll("init-pane", "license-pane");

        activationButton = new RadioButton();
        activationButton.setId("ActivationRadioButton");
        activationButton.getStyleClass().add("sub-node");
        // Both radio buttons lock while a server request is running, so the method cannot be
        // switched mid-activation.
        activationButton.disableProperty().bind(activationService.runningProperty());
        licenseButton = new RadioButton();
        licenseButton.setId("LicenseRadioButton");
        licenseButton.getStyleClass().add("sub-node");
        licenseButton.disableProperty().bind(activationService.runningProperty());
        group = new ToggleGroup();
        group.getToggles().addAll(activationButton, licenseButton);

        activationKeyTextfield = new MaskTextField();
        // Filled, this is 8+4+4+4+12 = 32 characters plus 4 hyphens, 36 in all;
        // activationKeyChanged treats any remaining '_' placeholder as incomplete input.
        activationKeyTextfield.setInputMask("HHHHHHHH-HHHH-HHHH-HHHH-HHHHHHHHHHHH");
        activationKeyTextfield.setPlaceHolder('_');
        // 38 columns fit the longer license mask: six groups of 5 plus one group of 2 is 32
        // characters, plus 6 hyphens.
        activationKeyTextfield.setPrefColumnCount(38);
        activationKeyTextfield.setId("ActivationKeyTextField");
        activationKeyTextfield.getStyleClass().add("sub-node");
        activationKeyTextfield.textProperty().addListener((observable, oldValue, newValue) -> {
            activationKeyChanged(newValue);
        });
        // Editable only while the activation method is selected and no request is in flight.
        activationKeyTextfield.disableProperty().bind(activationButton.selectedProperty().not().or(activationService.runningProperty()));


        licenseKeyTextfield = new MaskTextField();
        licenseKeyTextfield.setInputMask("HHHHH-HHHHH-HHHHH-HHHHH-HHHHH-HHHHH-HH");
        licenseKeyTextfield.setPlaceHolder('_');
        licenseKeyTextfield.setPrefColumnCount(38);
        licenseKeyTextfield.setId("LicenseKeyTextField");
        licenseKeyTextfield.getStyleClass().add("sub-node");
        licenseKeyTextfield.textProperty().addListener((observable, oldValue, newValue) -> {
            licenseKeyChanged(newValue);
        });
        licenseKeyTextfield.disableProperty().bind(licenseButton.selectedProperty().not());


        Label title = new Label(I18N.translate(LicensePane.class, "LicensePane.Title"));
        title.getStyleClass().add("title-node");
        Label hint = new Label(I18N.translate(LicensePane.class, "LicensePane.Hint"));
        hint.getStyleClass().add("sub-node");
        this.errorLabel = new Label();
        errorLabel.setId("ErrorLabel");
        errorLabel.getStyleClass().add("sub-node");
        errorLabel.getStyleClass().add("title-error");
        errorLabel.setVisible(false);

        Pane gap1 = new Pane();
        gap1.getStyleClass().add("gap");
        Pane gap2 = new Pane();
        gap2.getStyleClass().add("gap");

        Label hostIdLabel = new Label(I18N.translate(LicensePane.class, "LicensePane.HostId"));
        hostIdLabel.getStyleClass().add("sub-title-node");
        // Shows the device serial number, the same value sent as the last argument of the
        // activation request.
        TextField hostIdTextField = new TextField(ServiceLookup.lookup(IDeviceInfo.class).getSerialNumber().getAsString());
        hostIdTextField.setId("HostIdTextField");
        hostIdTextField.setFocusTraversable(false);
        hostIdTextField.getStyleClass().add("sub-node");
        hostIdTextField.setEditable(false);

        validActivationLabel = SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK);
        validActivationLabel.setId("ValidActivationLabel");
        validActivationLabel.setVisible(false);
        Label invalidActivationLabel = SchillerIconViewFactory.createGlyph(ESchillerIcon.TIMES);
        invalidActivationLabel.setId("InvalidActivationLabel");
        // The cross is hidden while a request runs, giving the progress indicator in the same grid
        // cell room to show.
        invalidActivationLabel.visibleProperty().bind(validActivationLabel.visibleProperty().not().and(activationService.runningProperty().not()));
        invalidActivationLabel.disableProperty().bind(activationButton.selectedProperty().not().and(activationService.runningProperty().not()));
        Label activationOngoing = new Label(null, new ProgressIndicator());
        activationOngoing.visibleProperty().bind(activationService.runningProperty());

        validLicenseLabel = SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK);
        validLicenseLabel.setId("ValidLicenseLabel");
        validLicenseLabel.setVisible(false);
        Label invalidLicenseLabel = SchillerIconViewFactory.createGlyph(ESchillerIcon.TIMES);
        invalidLicenseLabel.setId("InvalidLicenseLabel");
        invalidLicenseLabel.visibleProperty().bind(validLicenseLabel.visibleProperty().not());
        invalidLicenseLabel.disableProperty().bind(licenseButton.selectedProperty().not());
        Label enterActivationKeyLabel = new Label(I18N.translate(LicensePane.class, "LicensePane.EnterActivationKey"));
        enterActivationKeyLabel.setId("ActivationKeyLabel");
        enterActivationKeyLabel.getStyleClass().add("sub-title-node");
        enterActivationKeyLabel.setOnMouseClicked(event -> {
            group.selectToggle(activationButton);
        });
        Label enterLicenseKeyLabel = new Label(I18N.translate(LicensePane.class, "LicensePane.EnterLicenseKey"));
        enterLicenseKeyLabel.setId("LicenseKeyLabel");
        enterLicenseKeyLabel.getStyleClass().add("sub-title-node");
        enterLicenseKeyLabel.setOnMouseClicked(event -> {
            group.selectToggle(licenseButton);
        });

        // Registered before the initial selectToggle below, so it also runs for the first
        // selection and sets the caption styles and error label from the start.
        group.selectedToggleProperty().addListener((observable, oldV, newV) -> {
            if (newV == activationButton) {
                // Clears the field of the method that was left, so a stale key from the other
                // method stays out of the next check.
                this.licenseKeyTextfield.setText(null);
                enterActivationKeyLabel.pseudoClassStateChanged(DISABLED_PSEUDO_CLASS, false);
                enterLicenseKeyLabel.pseudoClassStateChanged(DISABLED_PSEUDO_CLASS, true);
            } else if (newV == licenseButton) {
                activationKeyTextfield.setText(null);
                enterActivationKeyLabel.pseudoClassStateChanged(DISABLED_PSEUDO_CLASS, true);
                enterLicenseKeyLabel.pseudoClassStateChanged(DISABLED_PSEUDO_CLASS, false);
            }
            // Passing null shows an empty error label and also resets licenseKey, so changing
            // method always discards the last accepted key.
            showError(null);
        });

        // A non-blank error text starts the pane on the license-key method and shows that text;
        // otherwise activation is preselected.
        if (Strings.isNotBlank(errorText)) {
            group.selectToggle(licenseButton);
            showError(errorText);
        } else {
            group.selectToggle(activationButton);
        }

        GridPane grid = new GridPane();
        grid.getStyleClass().add("gridpane");

        // A column span of Integer.MAX_VALUE lets the title, hint and error label span all
        // remaining columns.
        grid.add(title, 1, 0, Integer.MAX_VALUE, 1);
        grid.add(hint, 1, 1, Integer.MAX_VALUE, 1);

        grid.addRow(2, gap1);

        grid.addRow(3, new Label(), hostIdLabel);
        grid.addRow(4, new Label(), hostIdTextField);

        grid.addRow(5, gap2);

        grid.addRow(6, activationButton, enterActivationKeyLabel);
        grid.addRow(7, new Label(), activationKeyTextfield);
        // Check, cross and progress icons share cell (2, 7); the visibility bindings above decide
        // which of them shows.
        grid.add(validActivationLabel, 2, 7);
        grid.add(invalidActivationLabel, 2, 7);
        grid.add(activationOngoing, 2, 7);

        grid.addRow(8, licenseButton, enterLicenseKeyLabel);
        grid.addRow(9, new Label(), licenseKeyTextfield, validLicenseLabel);
        grid.add(invalidLicenseLabel, 2, 9);

        grid.add(errorLabel, 1, 10, Integer.MAX_VALUE, 1);

        setCenter(grid);
        // Save stays disabled while both cross icons are visible, that is while neither method
        // shows a check and no activation request is running.
        setDisableSaveBinding(invalidLicenseLabel.visibleProperty().and(invalidActivationLabel.visibleProperty()));
    }

    /**
     * Used for typed license keys and for keys returned by the server; on success the check icon
     * shown is the one for the selected method, so a server-issued key marks the activation row as
     * valid.
     */
    private void licenseKeyChanged(String newKey) {
        try {
            BootstrapSettingsProvider.checkLicense(newKey);
            validActivationLabel.setVisible(group.getSelectedToggle() == activationButton);
            validLicenseLabel.setVisible(group.getSelectedToggle() == licenseButton);
            errorLabel.setVisible(false);
            errorLabel.setText(null);
            licenseKey = newKey;
        } catch (ExpiredLicenseException ex) {
            LOG.info("License expired", ex);
            showError(I18N.translate(LicensePane.class, "Authentication.ExpiredLicenseException", SemaRegionalSettings.DATE_FORMAT.get().formatLocalDate(
                    ex.getExpirationDate())));
        } catch (LicenseException ex) {
            LOG.error("Unknown license error", ex);
            showError(I18N.translate(LicensePane.class, "Authentication.UnknownLicenseError"));
        }
    }

    /**
     * Called on every text change of the activation field, including each typed character.
     */
    private void activationKeyChanged(String activationKey) {
        // Any '_' placeholder left by the mask means the key is incomplete, so no request is sent
        // and earlier results are hidden.
        if (activationKey.contains("_")) {
            // not complete yet
            validActivationLabel.setVisible(false);
            validLicenseLabel.setVisible(false);
            errorLabel.setVisible(false);
            errorLabel.setText(null);
            return;
        }
        // restart() cancels a running task and starts a new one, whose createTask reads the field
        // text at that moment.
        activationService.restart();
        // Handlers are set again on each call and replace the previous ones; they run later on the
        // FX thread, so setting them after restart still catches this task's outcome.
        activationService.setOnSucceeded(event -> {
            activationSucceeded();
        });
        activationService.setOnCancelled(event -> {
            LOG.warn("Activation task cancelled");
        });
        activationService.setOnFailed(event -> {
            activationFailed(activationService.getException());
        });
    }

    private void activationSucceeded() {
        // A null value means the server returned no key for this activation key, which is reported
        // as an invalid key rather than as an error.
        if (activationService.getValue() == null) {
            showError(I18N.translate(LicensePane.class, "LicensePane.ActivationKeyInvalid"));
        } else {
            // The key from the server still goes through the local check, which stores it in
            // licenseKey only if it passes.
            licenseKeyChanged(activationService.getValue().getKey());
        }
    }

    private void activationFailed(Throwable exception) {
        // With no exception attached, the failure is reported the same way as an invalid key.
        if (exception == null) {
            showError(I18N.translate(LicensePane.class, "LicensePane.ActivationKeyInvalid"));
        } else if (exception instanceof ServerConnectionException) {
            showError(I18N.translate(LicensePane.class, "LicensePane.NoLicenseServerConnection"));
            LOG.error("No connection to license server, check network config", exception);
        } else {
            showError(I18N.translate(LicensePane.class, "LicensePane.UnknownActivationError"));
            LOG.error("Unknown error while activating license on license server", exception);
        }
    }

    /**
     * The activation check icon is left as it is; only the license check icon is hidden.
     */
    private void showError(String text) {
        validLicenseLabel.setVisible(false);
        errorLabel.setVisible(true);
        errorLabel.setText(text);
        licenseKey = null;
    }

    public String getLicense() {
        return licenseKey;
    }

    /**
     * Runs off the FX thread, so it captures the key as a string at creation and touches no UI
     * controls.
     */
    private static class ActivationTask extends Task<LicenseKey> {
        private final String activationKey;

        public ActivationTask(String activationKey) {
            this.activationKey = activationKey;
        }

        private final LicenseRestService licenseService = new LicenseRestService();

        @Override
        protected LicenseKey call() throws Exception {
            // Sends server address and port from the bootstrap settings, the application id, the
            // activation key and the device serial number.
            Optional<LicenseKey> key = licenseService.activate(
                    BootstrapSettingsProvider.LICENSE_SERVER_URL.get(),
                    BootstrapSettingsProvider.LICENSE_SERVER_PORT.get(),
                    ServiceLookup.lookup(IDeviceInfo.class).getApplicationId(),
                    activationKey,
                    ServiceLookup.lookup(IDeviceInfo.class).getSerialNumber().getAsString()
            );
            // An empty Optional becomes null, which activationSucceeded reports as an invalid
            // activation key.
            if (key.isPresent()) {
                return key.get();
            }
            return null;
        }
    }

    /**
     * Non-static so createTask can read the activation text field; Service calls createTask on the
     * FX thread when it starts.
     */
    private class ActivationService extends Service<LicenseKey> {
        @Override
        protected Task<LicenseKey> createTask() {
            return new ActivationTask(activationKeyTextfield.textProperty().get());
        }
    }

}
