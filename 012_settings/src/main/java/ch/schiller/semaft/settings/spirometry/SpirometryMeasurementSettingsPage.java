/*
 * Settings page on which the user picks the signals shown for each spirometry table and sets their
 * order. A choice box selects the table type, and a configurator pane shows that type's selected
 * signals next to the remaining available ones. Showing the page or changing the type reloads both
 * lists from MEASUREMENTS. Any edit to the selected list writes back a new
 * SpirometryMeasurementSetting in which only that type's list is replaced. updateMeasurements
 * relies on the fields that createSettingsPageNode assigns.
 */
package ch.schiller.semaft.settings.spirometry;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.fx.components.ElementConfiguratorPane;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.spiro.ESpirometryTableType;
import ch.schiller.recording.spiro.SpirometryDataProvider;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class SpirometryMeasurementSettingsPage extends AbstractSettingsPage {

    private ChoiceBox<ESpirometryTableType> tableTypeBox;
    private ElementConfiguratorPane<ENumericSignal> configurator;
    /**
     * Kept in a field so that updateMeasurements can detach it and attach it again.
     */
    private ListChangeListener<ENumericSignal> signalListener;

    public SpirometryMeasurementSettingsPage() {
        super(I18N.translate(SpirometryMeasurementSettingsPage.class, "settings.recording.spirometry.measurement.title"), null);
    }

    @Override
    public int getPosition() {
        return 400;
    }

    @Override
    public Collection<String> getSearchKeys() {
        // Contributes no search keys, unlike the general spirometry page.
        return Collections.emptyList();
    }

    @Override
    public void onDisplay() {
        super.onDisplay();
        // Rereads the stored setting each time the page is shown.
        updateMeasurements();
    }

    @Override
    protected Node createSettingsPageNode() {
        SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

        configurator = new ElementConfiguratorPane<>(element -> element.getDisplayName());
        // The configurator is disabled through the builder's binding for the level of the
        // MEASUREMENTS setting.
        configurator.disableProperty().bind(builder.getDisableBinding(null, SpirometryMeasurementSettings.MEASUREMENTS.getLevel()));

        tableTypeBox = new ChoiceBox<>();
        // MVV is not offered here, although the setting also stores an MVV list.
        tableTypeBox.getItems().addAll(
                ESpirometryTableType.FVC,
                ESpirometryTableType.SVC,
                ESpirometryTableType.Measurement);
        tableTypeBox.setConverter(new EnumStringConverter<>(ESpirometryTableType.class));
        tableTypeBox.setMaxWidth(Double.MAX_VALUE);

        // Uses the type selected when the change happens, so the edit is stored under that type.
        signalListener = change -> updateSettingsValues(tableTypeBox.getValue());
        configurator.getSelectedElements().addListener(signalListener);
        // Attached before the initial value is set, so setting FVC on the next line already fills
        // both lists; the configurator and signalListener must exist by then.
        tableTypeBox.valueProperty().addListener((observable, oldValue, newValue) -> updateMeasurements());
        tableTypeBox.setValue(ESpirometryTableType.FVC);
        tableTypeBox.setId("MeasurementTypeChoiceBox");

        Node elevateNode = builder.createElevateNode(SpirometryMeasurementSettings.MEASUREMENTS);

        // The visibility condition is true only for FVC and SVC, not for the Measurement entry
        // that the box also offers.
        builder.addLabeledRow(I18N.translate(SpirometryMeasurementSettingsPage.class, "SpirometryMeasurementSettingsPage.Table.Text"), tableTypeBox, elevateNode)
                .addNodes(configurator)
                .rowsVisibleIf(
                        tableTypeBox.valueProperty().isEqualTo(ESpirometryTableType.FVC)
                        .or(tableTypeBox.valueProperty().isEqualTo(ESpirometryTableType.SVC))
                )
                .setCssStyleClassForComponents("info-text-label");

        // The hint text is added only when the license includes the SpiroRecorder option.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
            builder.addInfoTextNode(I18N.translate(SpirometryMeasurementSettingsPage.class, "SpirometryMeasurementSettingsPage.Table.Hint"));
        }

        // Lets the configurator take the extra vertical space of the grid.
        GridPane.setVgrow(configurator, Priority.ALWAYS);
        return builder.build();
    }

    private void updateMeasurements() {
        ESpirometryTableType tableType = tableTypeBox.getValue();
        // The value stays null until createSettingsPageNode sets the initial FVC.
        if (tableType == null) {
            return;
        }
        // Copied because removeAll modifies the list: for available A, B, C and selected B, the
        // pane offers A and C.
        List<ENumericSignal> availableMeasurements = new ArrayList<>(SpirometryDataProvider.getAvailableMeasurements(tableType));
        List<ENumericSignal> selectedMeasurements = SpirometryMeasurementSettings.MEASUREMENTS.get().getMeasurements(tableType);
        availableMeasurements.removeAll(selectedMeasurements);
        // Only the available signals are sorted by display name; the selected ones keep their
        // stored order.
        Collections.sort(availableMeasurements, (m1, m2) -> m1.getDisplayName().compareTo(m2.getDisplayName()));
        configurator.getAvailableElements().setAll(availableMeasurements);

        // Selection is replaced without writing it back to the settings
        configurator.getSelectedElements().removeListener(signalListener);
        configurator.getSelectedElements().setAll(selectedMeasurements);
        configurator.getSelectedElements().addListener(signalListener);
    }

    private void updateSettingsValues(ESpirometryTableType viewType) {
        // getMeasurements returns a fresh map, so this put leaves the stored value untouched until
        // the set below.
        Map<ESpirometryTableType, List<ENumericSignal>> measurements = SpirometryMeasurementSettings.MEASUREMENTS.get().getMeasurements();
        measurements.put(viewType, configurator.getSelectedElements());
        // The constructor copies the configurator's live list, and the other three types keep
        // their current lists.
        SpirometryMeasurementSettings.MEASUREMENTS.set(new SpirometryMeasurementSetting(measurements));
    }

}
