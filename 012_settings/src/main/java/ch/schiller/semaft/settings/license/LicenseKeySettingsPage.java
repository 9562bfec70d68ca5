/*
 * Shows the product options the license service currently grants and, in SDS mode, lets the user
 * enter a license key for this device. Every text change in the masked key field runs
 * licenseHasChanged, which validates the text against the device's application id and serial
 * number. A valid key is written to LICENSE_KEY and the option list is reloaded; an invalid key
 * empties the list and turns the check mark into a cross. onDisplay and onHide use the key field,
 * which only createSettingsPageNode assigns, so the node must be built first.
 */
package ch.schiller.semaft.settings.license;

import static ch.schiller.semaft.base.BootstrapSettingsProvider.LICENSE_KEY;
import static javafx.scene.layout.GridPane.setHgrow;
import static javafx.scene.layout.GridPane.setValignment;
import static javafx.scene.layout.GridPane.setVgrow;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.TranslatedEnumComparator;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.fx.components.MaskTextField;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.licensing.simple.DefaultLicense;
import ch.schiller.licensing.simple.exception.LicenseException;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

public class LicenseKeySettingsPage extends AbstractSettingsPage {

    /**
     * Options granted by the license service, replaced as a whole by rebuildOptionList and cleared
     * when the entered key fails validation; the ListView shows them through the sorted view
     * below, ordered by TranslatedEnumComparator.
     */
    private final ObservableList<EOption> options = FXCollections.observableArrayList();
    private final SortedList<EOption> sortedOptions = new SortedList<>(options, new TranslatedEnumComparator<>());
    /**
     * The visibility of this check mark is the page's valid-key flag: licenseHasChanged sets it
     * and onHide reads it before storing the key.
     */
    private final Label licenseValidLabel = new Label(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK));
    private final Label licenseInvalidLabel = new Label(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.TIMES));
    private MaskTextField licensekeyTextfield;

    public LicenseKeySettingsPage() {
        super(I18N.translate(LicenseKeySettingsPage.class, "settings.licensekey.title"), null);
    }

    @Override
    public int getPosition() {
        return 100;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(I18N.translate(LicenseKeySettingsPage.class, "settings.licensekey.availableoptions.text"),
                I18N.translate(LicenseKeySettingsPage.class, "settings.licensekey.hostid.text"),
                I18N.translate(LicenseKeySettingsPage.class, "settings.licensekey.enterlicense.text"));
    }

    @Override
    protected Node createSettingsPageNode() {
        SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

        ListView<EOption> optionView = new ListView<>(sortedOptions);
        optionView.setCellFactory(view -> new EOptionCell());

        // Once it is unbound below, LICENSE_KEY only receives text that passed validation in
        // licenseHasChanged or the visibility check in onHide.
        licensekeyTextfield = builder.createMaskField(LICENSE_KEY);
        licensekeyTextfield.textProperty().unbindBidirectional(LICENSE_KEY); //we bind manually to be able to track changes even when no focus has been lost from field.
        // The mask has six groups of five H positions and one group of two, separated by dashes:
        // 32 positions and 38 characters in all.
        licensekeyTextfield.setInputMask("HHHHH-HHHHH-HHHHH-HHHHH-HHHHH-HHHHH-HH");
        licensekeyTextfield.setPlaceHolder('_');
        licensekeyTextfield.textProperty().addListener((observable, oldValue, newValue) -> licenseHasChanged()); //track also changes while typing valid license.

        // Binding the cross to the inverse of the check mark keeps exactly one of the two icons
        // visible in the StackPane.
        licenseInvalidLabel.visibleProperty().bind(licenseValidLabel.visibleProperty().not());

        // The host id is the device serial number, the same value licenseHasChanged passes to
        // DefaultLicense; it is read once, when the node is built.
        TextField hostIdTextField = new TextField(ServiceLookup.lookup(IDeviceInfo.class).getSerialNumber().getAsString());
        hostIdTextField.setEditable(false);

        Label optionLabel = builder.createLabel(I18N.translate(LicenseKeySettingsPage.class, "settings.licensekey.availableoptions.text"));
        setValignment(optionLabel, VPos.TOP);
        builder.addNodes(optionLabel, optionView, new Pane());

        // Outside SDS only the option list is laid out; the key field and its listener still exist
        // but are not shown.
        if (ESemaMode.getCurrent() == ESemaMode.SDS) { //License Key is only editable for SDS!
            builder.addSeparator()
            .addNodes(new Label(I18N.translate(LicenseKeySettingsPage.class, "settings.licensekey.hostid.text")), hostIdTextField)
            .addNodes(new Label(I18N.translate(LicenseKeySettingsPage.class, "settings.licensekey.enterlicense.text")), licensekeyTextfield,
                    new StackPane(licenseValidLabel, licenseInvalidLabel), builder.createElevateNode(LICENSE_KEY));
        }
        setHgrow(optionView, Priority.ALWAYS);
        setVgrow(optionView, Priority.ALWAYS);

        return builder.build();
    }

    @Override
    public void onDisplay() {
        super.onDisplay();
        // Loading the stored key fires the text listener when the text differs, so the icons
        // follow the stored key; the explicit rebuild then reloads options from the service even
        // when the text did not change or failed validation.
        licensekeyTextfield.setText(LICENSE_KEY.get());
        rebuildOptionList();
    }

    @Override
    public void onHide() {
        // The key text is stored on leaving only while the check mark is visible, so an entry
        // judged invalid is never written to LICENSE_KEY here.
        if (licenseValidLabel.isVisible()) {
            LICENSE_KEY.set(licensekeyTextfield.getText());
        }
        super.onHide();
    }

    private void rebuildOptionList() {
        // Keeps only the product options for which hasOption reports true; the service is looked
        // up again for each option.
        Set<EOption> productOptions = ServiceLookup.lookup(ILicenseService.class).getOptions();
        List<EOption> currentOptions = new ArrayList<>();
        for (EOption available : productOptions) {
            if (ServiceLookup.lookup(ILicenseService.class).hasOption(available)) {
                currentOptions.add(available);
            }
        }
        options.setAll(currentOptions);
    }

    private void licenseHasChanged() {
        boolean licenseValid ;
        try {
            IDeviceInfo deviceInfo = ServiceLookup.lookup(IDeviceInfo.class);
            // DefaultLicense is built only to check the key against the application id and serial
            // number; the object is discarded, and a LicenseException marks the key invalid.
            new DefaultLicense(deviceInfo.getApplicationId(), deviceInfo.getSerialNumber().getAsString(), licensekeyTextfield.getText());
            licenseValid = true;
            // The key is stored before the option list is rebuilt, so the rebuild runs after the
            // setting holds the new key.
            LICENSE_KEY.set(licensekeyTextfield.getText());
            rebuildOptionList();
        } catch (LicenseException e) {
            licenseValid = false;
            options.clear();
        }
        licenseValidLabel.setVisible(licenseValid);
    }

    /**
     * Shows the option's translated name beside a check box that is always ticked and cannot be
     * changed, since every listed option is granted.
     */
    private class EOptionCell extends ListCell<EOption> {

        public EOptionCell() {
            setContentDisplay(ContentDisplay.LEFT);
        }

        @Override
        protected void updateItem(EOption option, boolean empty) {
            super.updateItem(option, empty);

            // Cells are reused, so empty or null items must clear both graphic and text, or a
            // stale option would stay visible.
            if (!empty && option != null) {
                CheckBox checkBox = new CheckBox();
                checkBox.setDisable(true);
                checkBox.setSelected(true);
                setGraphic(checkBox);
                setText(EnumTranslator.translate(option));
            } else {
                setGraphic(null);
                setText(null);
            }
        }
    }
}
