/*
 * Builds a settings page that runs an automated norm test through a JavaFX Service and exports the
 * test's result. A subclass passes its test service to the constructor and then calls initPage.
 * initPage lets the subclass configure the service first, then lays out three rows: a live 12-lead
 * ECG view, a host/progress/start-stop row, and an export row whose entries come from the
 * subclass. Bindings on the service's running, progress, message and value properties decide which
 * controls are visible or enabled, so no handler toggles them by hand. onResume starts the ECG
 * device and view and disables power save; onPause re-enables power save, cancels a running test
 * and stops the view and devices.
 */
package ch.schiller.semaft.settings.settings;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.maintenance.NormTestExportEntry;
import ch.schiller.recording.ui.acquire.OnlineEcgView;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.services.power.IPowersaveConfig;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.stage.DirectoryChooser;

/**
 * S is the test service and R its result type, which getResult reads back from the service's
 * value.
 */
abstract class AbstractNormTestPage<S extends Service<R>, R> extends GridPane implements ILifecycleComponent {


    /**
     * Starts at OFF; the ECG view's metadata text turns green while it is OFF and red otherwise,
     * and subclasses may bind their service to it.
     */
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>(this, "powerlineFilter", EPowerlineFilter.OFF);
    /**
     * Bound in initExportSection to the path text field: null while that field is empty, otherwise
     * the field's text as a Path.
     */
    private final ObjectProperty<Path> exportPath = new SimpleObjectProperty<>();
    /**
     * Bidirectionally bound to the host text field; the start/stop button is disabled while this
     * text is empty.
     */
    private final StringProperty mecgHost = new SimpleStringProperty();
    private final S service;
    /**
     * Assigned only in initEcgLiveView, so onResume and onPause need initPage to have run first.
     */
    private OnlineEcgView ecgView;


    AbstractNormTestPage(S service) {
        this.service = service;
    }

    /**
     * Null until a test run has succeeded; the export button stays disabled while it is null.
     */
    final R getResult() {
        return service.getValue();
    }

    /**
     * Called once from initPage before any control exists, because the controls bind to properties
     * the subclass may set up here.
     */
    abstract void initService(S service);

    abstract List<NormTestExportEntry> getExportTypes();

    /**
     * Called on every start with the current ECG device's amplifier type, which is null when there
     * is no device.
     */
    abstract void setAmplifierType(S service, EAmplifierType amplifierType);

    final ObjectProperty<Path> exportPathProperty() {
        return exportPath;
    }

    final StringProperty mecgHostProperty() {
        return mecgHost;
    }

    final ObjectProperty<EPowerlineFilter> powerlineFilterProperty() {
        return powerlineFilter;
    }


    /**
     * Not called by this class; each subclass constructor must call it after its own fields and
     * services are ready, since getExportTypes runs from here.
     */
    protected final void initPage() {

        setVgap(10);
        setHgap(10);

        // first initialize the service, since it is used in the following GUI creation
        initService(service);

        // initialize the different components
        initEcgLiveView();
        // Row 0 holds the ECG view, so the test row and export row follow at rows 1 and 2.
        initAutoTestRow(1);
        initExportSection(2);

    }


    private void initEcgLiveView() {

        final OnlineEcgView view = new OnlineEcgView();
        view.setLeadConfiguration(ELeadConfiguration.Standard12);
        view.setLeadOrder(ELeadOrder.STANDARD);
        view.getCurveGroup().setMmPerY(5);
        view.getCurveGroup().setMmPerSecond(12.5);
        view.backgroundColorProperty().set(Color.BLACK);
        view.gridColorProperty().set(null);
        view.textColorProperty().set(Color.WHITE);

        // Green while the powerline filter is OFF and red for any other filter, so the operator
        // can see at a glance whether filtering is active.
        final ObjectBinding<Color> metaInfoColorProperty = Bindings.when(powerlineFilter.isEqualTo(EPowerlineFilter.OFF))
                .then(Color.GREEN.brighter())
                .otherwise(Color.RED.brighter());

        view.getCurveGroup().textColorProperty().bind(metaInfoColorProperty);

        ecgView = view;
        // An unbounded column span lets the view stretch across every column the export row uses
        // below it.
        GridPane.setColumnSpan(ecgView, Integer.MAX_VALUE);
        GridPane.setHgrow(ecgView, Priority.ALWAYS);
        GridPane.setVgrow(ecgView, Priority.ALWAYS);

        add(ecgView, 0, 0);

    }

    private void initAutoTestRow(int row) {

        final GridPane autoTestRow = new GridPane();
        autoTestRow.setVgap(10);
        autoTestRow.setHgap(10);

        // create the host label
        final Label hostLabel = new Label(I18N.translate(AbstractNormTestPage.class, "AbstractNormTestPage.Host.Text"));
        // The host label and field are hidden and dropped from layout while the test runs; the
        // progress bar and status label then take over the same cells.
        hostLabel.visibleProperty().bind(service.runningProperty().not());
        hostLabel.managedProperty().bind(service.runningProperty().not());
        hostLabel.setAlignment(Pos.CENTER_LEFT);
        hostLabel.setMaxHeight(Integer.MAX_VALUE);
        // A row span of MAX_VALUE makes the label cover both rows of this inner grid, matching the
        // progress bar row and the status row.
        autoTestRow.add(hostLabel, 0, 0, 1, Integer.MAX_VALUE);

        // create the host text field
        final TextField hostField = new TextField();
        hostField.textProperty().bindBidirectional(mecgHost);
        hostField.visibleProperty().bind(service.runningProperty().not());
        hostField.managedProperty().bind(hostField.visibleProperty());
        GridPane.setHgrow(hostField, Priority.ALWAYS);
        autoTestRow.add(hostField, 1, 0, 1, Integer.MAX_VALUE);

        // create the progress bar
        final ProgressBar progressBar = new ProgressBar();
        progressBar.progressProperty().bind(service.progressProperty());
        progressBar.visibleProperty().bind(service.runningProperty());
        progressBar.managedProperty().bind(progressBar.visibleProperty());
        progressBar.setMaxWidth(Integer.MAX_VALUE);
        progressBar.setPrefWidth(Integer.MAX_VALUE);
        GridPane.setHgrow(progressBar, Priority.ALWAYS);
        // Shares cell (0,0) with the host label and field; because visibility and managed state
        // are opposite, exactly one of the two groups occupies the space.
        autoTestRow.add(progressBar, 0, 0, 2, 1);

        // create the status field
        final Label statusField = new Label();
        statusField.textProperty().bind(service.messageProperty());
        statusField.visibleProperty().bind(service.runningProperty());
        statusField.managedProperty().bind(statusField.visibleProperty());
        GridPane.setHgrow(statusField, Priority.ALWAYS);
        autoTestRow.add(statusField, 0, 1, 2, 1);

        // create the start/stop button
        final Button startStopButton = new Button();
        startStopButton.minHeightProperty().bind(startStopButton.prefHeightProperty());
        startStopButton.textProperty().bind(Bindings.when(service.runningProperty())
                .then(I18N.translate(AbstractNormTestPage.class, "AbstractNormTestPage.StopTest.Text"))
                .otherwise(I18N.translate(AbstractNormTestPage.class, "AbstractNormTestPage.StartTest.Text")));
        // The host field is hidden while running, so the host can only change while the service is
        // idle.
        startStopButton.disableProperty().bind(hostField.textProperty().isEmpty());
        // Toggles the test: a running service is cancelled; otherwise the amplifier type is passed
        // first and restart then resets and starts the service, which also works after an earlier
        // run has finished.
        startStopButton.setOnAction(event -> {
            if (service.isRunning()) {
                service.cancel();
            } else {
                setAmplifierType(service, getAmplifierType());
                service.restart();
            }
        });
        autoTestRow.add(startStopButton, 2, 0, 1, Integer.MAX_VALUE);

        GridPane.setHgrow(autoTestRow, Priority.ALWAYS);
        GridPane.setColumnSpan(autoTestRow, Integer.MAX_VALUE);

        add(autoTestRow, 0, row);

    }

    private void initExportSection(int row) {

        // create the target field
        final TextField exportPathField = new TextField();
        final Button exportPathButton = new Button(null, ESchillerIcon.FOLDER.createIconLabel());
        exportPathButton.setOnAction(event -> {
            final DirectoryChooser directoryChooser = new DirectoryChooser();
            // The chooser opens in the typed directory only if the text names an existing
            // directory; otherwise it uses its own default.
            if (!Strings.isEmpty(exportPathField.getText()) && new File(exportPathField.getText()).isDirectory()) {
                directoryChooser.setInitialDirectory(new File(exportPathField.getText()));
            }
            directoryChooser.setTitle(I18N.translate(AbstractNormTestPage.class, "AbstractNormTestPage.SelectExportLocation.Text"));
            // A null owner shows the dialog unparented; a cancelled dialog returns null and leaves
            // the field unchanged.
            final File file = directoryChooser.showDialog(null);
            if (file != null) {
                exportPathField.setText(file.toString());
            }
        });
        add(exportPathField, 0, row);
        add(exportPathButton, 1, row);
        exportPath.bind(Bindings.createObjectBinding(() -> {
            final String text = exportPathField.getText();
            return Strings.isEmpty(text) ? null : Paths.get(text);
        }, exportPathField.textProperty()));

        // create the export types
        final List<NormTestExportEntry> exportTypes = getExportTypes();
        // Starts from a constant false and ORs in each export service's running property, so with
        // no entries it stays false.
        BooleanExpression exportRunning = new SimpleBooleanProperty(false);
        for (NormTestExportEntry entry : exportTypes) {
            exportRunning = exportRunning.or(entry.getService().runningProperty());
        }

        // create the selector choice box
        final ChoiceBox<NormTestExportEntry> exportEntries = new ChoiceBox<>();
        exportEntries.getItems().addAll(exportTypes);
        // With an empty list nothing is selected, which the export handler covers by checking for
        // null.
        exportEntries.getSelectionModel().selectFirst();
        exportEntries.setMaxWidth(Integer.MAX_VALUE);
        GridPane.setHgrow(exportEntries, Priority.ALWAYS);
        add(exportEntries, 2, row);

        // create the export button
        final Button exportButton = new Button(I18N.translate(AbstractNormTestPage.class, "AbstractNormTestPage.Export.Test"));
        exportButton.minHeightProperty().bind(exportButton.prefHeightProperty());
        exportButton.setOnAction(event -> {
            final NormTestExportEntry entry = exportEntries.getSelectionModel().getSelectedItem();
            if (entry != null) {
                entry.export();
            }
        });
        exportButton.setMaxWidth(Integer.MAX_VALUE);
        // Disabled while any export runs, no path is entered, the test is running, or no result
        // exists yet.
        exportButton.disableProperty().bind(exportRunning.or(exportPathField.textProperty().isEmpty())
                .or(service.runningProperty()).or(service.valueProperty().isNull()));
        // The button and the progress indicator share cell (3,row); exportRunning decides which
        // one is shown and laid out.
        exportButton.visibleProperty().bind(exportRunning.not());
        exportButton.managedProperty().bind(exportButton.visibleProperty());
        GridPane.setHgrow(exportButton, Priority.ALWAYS);
        add(exportButton, 3, row);

        // create the export progress indicator
        final ProgressIndicator exportProgress = new ProgressIndicator();
        exportProgress.visibleProperty().bind(exportRunning);
        exportProgress.managedProperty().bind(exportProgress.visibleProperty());
        add(exportProgress, 3, row);

    }



    /**
     * Re-registers the view with the device data each time the page becomes active; onPause undoes
     * each step.
     */
    @Override
    public void onResume() {

        // for correct metadata information filter type
        DataDevices.getInstance().displayFilterProperty().set(EApplicableFilter.OFF);

        // set up the ecg device
        final String settingUniqueId = EcgSettings.ECG_DEVICE_ID.get() == null ? null : EcgSettings.ECG_DEVICE_ID.get().getUniqueId();
        // A null device id setting yields a null unique id; the recording starts only if the
        // device manager returns a device for it.
        final IEcgDevice device = ServiceLookup.lookup(DeviceManager.class).getDeviceForUniqueId(settingUniqueId);
        if (device != null) {
            DataDevices.getInstance().fxLeadConfigurationProperty().set(ELeadConfiguration.Standard12);
            ServiceLookup.lookup(DeviceManager.class).startRecg(device);
        }

        // initialize the view
        ecgView.reset();
        ecgView.onResume();
        ecgView.start();
        DataDevices.getInstance().addVisualisationListener(ecgView.getSampleListener());

        // disable power save
        ServiceLookup.lookupOptional(IPowersaveConfig.class).ifPresent(IPowersaveConfig::disable);

    }

    /**
     * Teardown mirrors onResume: power save back on, test cancelled, listener removed before the
     * view stops, then the devices are stopped.
     */
    @Override
    public void onPause() {

        // re-enable power save
        ServiceLookup.lookupOptional(IPowersaveConfig.class).ifPresent(IPowersaveConfig::enable);

        // cancel the running test
        if (service.isRunning()) {
            service.cancel();
        }

        // stop ecg listening
        DataDevices.getInstance().removeVisualisationListener(ecgView.getSampleListener());
        ecgView.stop();
        ecgView.onPause();

        // stop the device
        TaskScheduler.getInstance().submitSequentialTask(new DataDevices.StopDevicesTask());

    }

    /**
     * Returns null when no ECG device is present; setAmplifierType then receives that null.
     */
    private EAmplifierType getAmplifierType() {
        if (DataDevices.getInstance().getEcgDevice() == null) {
            return null;
        } else {
            return DataDevices.getInstance().getEcgDevice().getAmplifierType();
        }
    }

}
