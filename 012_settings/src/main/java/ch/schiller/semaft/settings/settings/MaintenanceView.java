/*
 * Shows a maintenance screen where a choice box picks a test page and a button picks the ECG
 * device that records. Pages are built on first selection and cached per type, so switching back
 * reuses the same instance. A selected-page property forwards pause and resume to whichever page
 * is shown, and the view's own pause and resume forward them as well. The device dialog lists the
 * device manager's devices and makes the stored device the default button; choosing another device
 * starts recording on it and stores its identification. The whole view is disabled while the
 * privilege to adjust system settings is missing.
 */
package ch.schiller.semaft.settings.settings;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.settings.ESettingsViews;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.settings.ecg.XMLDeviceIdentification;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * This view contains the normative tests.
 */
public final class MaintenanceView extends ActivityView {
    /**
     * Page cache keyed by type. Only the choice-box listener fills it and nothing clears it, so
     * each type gets at most one page for the view's lifetime.
     */
    private final Map<EMaintenanceType, AbstractNormTestPage<?, ?>> nodeMap =
            new EnumMap<>(EMaintenanceType.class);
    /**
     * Page currently in the center pane; its listener pauses the old page and resumes the new one
     * on every change.
     */
    private final ObjectProperty<AbstractNormTestPage<?, ?>> selectedNode =
            new SimpleObjectProperty<>();
    /**
     * Assigned in onCreate, and onResume dereferences it when no page is selected yet, so onCreate
     * must run before that first resume.
     */
    private EnumChoiceBox<EMaintenanceType> typeBox;

    /**
     * Create the normative tests view.
     *
     * @param navigator The navigator
     */
    public MaintenanceView(final Navigator navigator) {
        super(navigator, ESettingsViews.MaintenanceView, ESchillerIcon.WRENCH.createIconLabel());
        // The old value is null on the first selection, hence the check before pausing.
        selectedNode.addListener((obs, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.onPause();
            }

            if (newValue != null) {
                newValue.onResume();
            }
        });
        // Bound rather than set, so the disabled state follows privilege changes while the view
        // exists.
        disableProperty().bind(ServiceLookup
                .lookup(ObservablePrivileges.class).get(EPrivilege.AdjustSystemSettings).not());
    }

    protected Region onCreate() {
        BorderPane nodePane = new BorderPane();

        Label typeLabel = new Label(
                I18N.translate(MaintenanceView.class, "MaintenanceView.SelectType.Text"));
        this.typeBox = new EnumChoiceBox<>(EMaintenanceType.class, true, null, null);
        this.typeBox.valueProperty().addListener((obs, oldValue, newValue) -> {
            // A null value is ignored, so clearing the box keeps the current page and selection.
            if (newValue != null) {
                AbstractNormTestPage<?, ?> node = nodeMap.get(newValue);

                if (node == null) {
                    node = createNode(newValue);
                    this.nodeMap.put(newValue, node);
                }
                // The page becomes the pane's center before the selection changes, so its onResume
                // runs while it is already shown.
                nodePane.setCenter(node);

                selectedNode.set(node);
            }
        });

        Button deviceButton = new Button(
                I18N.translate(MaintenanceView.class, "MaintenanceView.SelectDevice.Text"),
                ESchillerIcon.DEVICE.createIconLabel());
        deviceButton.setOnAction(event -> showSelectDeviceDialog());

        GridPane.setHgrow(typeLabel, Priority.NEVER);
        GridPane.setHgrow(this.typeBox, Priority.ALWAYS);
        GridPane.setHgrow(deviceButton, Priority.NEVER);

        GridPane.setHgrow(nodePane, Priority.ALWAYS);
        // A span of Integer.MAX_VALUE lets the page pane cover every column of row 1, under the
        // label, box and button of row 0.
        GridPane.setColumnSpan(nodePane, Integer.MAX_VALUE);

        GridPane view = new GridPane();
        view.getStyleClass().add("maintenance-view");
        // Row 0 keeps its preferred height, and row 1 takes all spare height for the page.
        view.getRowConstraints().addAll(UIUtils.newRowConstraint(Priority.NEVER),
                UIUtils.newRowConstraint(Priority.ALWAYS));

        view.addRow(0, typeLabel, this.typeBox, deviceButton);
        view.addRow(1, nodePane);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection listener fires only on a change, so a page that is already selected must
        // be resumed here directly. On the first resume, setting CTS instead fires the box
        // listener, which creates, shows and resumes the CTS page.
        if (selectedNode.get() != null) {
            selectedNode.get().onResume();
        } else {
            this.typeBox.setValue(EMaintenanceType.CTS);
        }
    }

    @Override
    public void onPause() {
        // Pausing the page before the view mirrors the order used in onResume.
        if (selectedNode.get() != null) {
            selectedNode.get().onPause();
        }
        super.onPause();
    }

    /**
     * Returns a new page on each call; any type without a case throws IllegalStateException out of
     * the choice-box listener.
     */
    private AbstractNormTestPage<?, ?> createNode(EMaintenanceType type) {
        switch (type) {
            case CTS:
                return new CTSTestPage();
            case CSE:
                return new CSETestPage();
            default:
                throw new IllegalStateException("Page not defined for type: " + type);
        }
    }

    private void showSelectDeviceDialog() {
        List<IEcgDevice> devices = ServiceLookup.lookup(DeviceManager.class).getDevices();
        // An empty device list gives an info dialog instead of a chooser with no buttons.
        if (devices.isEmpty()) {
            Dialogs.showInfo(
                    I18N.translate(MaintenanceView.class, "MaintenanceView.NoDeviceFound.Title"),
                    I18N.translate(MaintenanceView.class, "MaintenanceView.NoDeviceFound.Text"),
                    "MaintenanceView.NoDeviceFoundDialog");
        } else {
            SelectDeviceDialog selectDeviceDialog = new SelectDeviceDialog(devices);
            selectDeviceDialog.showDialogAndWait();
        }
    }


    /**
     * Modal chooser with one button per device and a Cancel button; a device button closes it and
     * then selects that device.
     */
    private final class SelectDeviceDialog extends FTDialog {
        public SelectDeviceDialog(final List<IEcgDevice> devices) {
            super(I18N.translate(SelectDeviceDialog.class,
                            "MaintenanceView.SelectDeviceDialog.Title"),
                    SchillerIconViewFactory.createGlyph(ESchillerIcon.DEVICE),
                    "MaintenanceView.SelectDeviceDialog");
            getDialogPane().getStyleClass().add("select-device-dialog");
            getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL);

            VBox vbox = new VBox();
            vbox.getStyleClass().add("vbox");

            for (IEcgDevice device : devices) {
                Button button = new Button(device.getDeviceId().getDisplayName());
                button.setOnAction(event -> {
                    close();
                    selectDevice(device);
                });

                // Each link is null-checked before comparing unique ids; the button whose id
                // matches the stored one becomes the default, so Enter picks the current device.
                if (EcgSettings.ECG_DEVICE_ID.get() != null
                        && EcgSettings.ECG_DEVICE_ID.get().getUniqueId() != null
                        && EcgSettings.ECG_DEVICE_ID.get().getUniqueId()
                        .equals(device.getDeviceId().getUniqueId())) {
                    button.setDefaultButton(true);
                }

                vbox.getChildren().add(button);
            }

            getDialogPane().setContent(vbox);
        }

        private void selectDevice(final IEcgDevice ecgDevice) {
            // Reference comparison: picking the device already in use returns without restarting
            // recording or rewriting the stored id.
            if (DataDevices.getInstance().getEcgDevice() == ecgDevice) {
                return;
            }

            // Start recording with the default resting lead configuration
            DataDevices.getInstance().fxLeadConfigurationProperty()
                    .set(EcgGeneralSettings.DEFAULT_RESTING_LEAD_CONFIG.get());
            // Recording starts only after the lead configuration is set, and the stored id is
            // written only after recording has started.
            ServiceLookup.lookup(DeviceManager.class).startRecg(ecgDevice);

            // The dialog constructor compares this stored id on the next opening to choose the
            // default button.
            EcgSettings.ECG_DEVICE_ID.set(
                    new XMLDeviceIdentification(ecgDevice.getDeviceId().getDeviceType(),
                            ecgDevice.getDeviceId().getUniqueId()));
        }
    }
}
