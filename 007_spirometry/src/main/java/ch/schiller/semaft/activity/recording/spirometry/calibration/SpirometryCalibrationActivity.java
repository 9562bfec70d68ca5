/*
 * Runs a spirometry calibration screen. It creates a CalibrationDataController, feeds its
 * environment inputs from the stored calibration settings, and mirrors the controller's pump count
 * and running flag into SpirometryCalibrationModel. The view, the start action and the PDF and
 * print history actions all share that controller and model. When the model's running flag turns
 * false, RunningListener either shows a failure or records a CalibrationHistoryElement in both the
 * visible list and the persisted HISTORY setting, then offers a PDF or printed report. onResume
 * reloads the visible history from the setting, and onPause resets the controller.
 */
package ch.schiller.semaft.activity.recording.spirometry.calibration;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.fx.PropertyUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.recording.spiro.acquire.CalibrationDataController;
import ch.schiller.recording.spiro.calibration.CalibrationHistory;
import ch.schiller.recording.spiro.calibration.CalibrationHistoryElement;
import ch.schiller.recording.spiro.calibration.report.CalibrationReportDataModel;
import ch.schiller.recording.spiro.calibration.report.CalibrationSessionReport;
import ch.schiller.reporting.EPdfConformance;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.base.services.PrintReportService;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.semaft.settings.reports.ReportConfigurationLoader;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

public final class SpirometryCalibrationActivity extends Activity<SpirometryCalibrationModel> {
    // fields and properties
    private final RunningListener runningListener = new RunningListener();

    /**
     * Both report services are created once per activity and reused for every report requested
     * from the success dialog.
     */
    private final StorePdfReportService pdfService = new StorePdfReportService();
    private final PrintReportService printService = new PrintReportService();

    /**
     * Assigned in onCreate; onPause, RunningListener and the start action all work on this same
     * instance, so it must not be replaced after onCreate.
     */
    private CalibrationDataController dataController;

    // constructor
    public SpirometryCalibrationActivity() {
        super(null, EInitialActivity.SpirometryCalibration);
    }

    // methods
    @Override
    protected void onCreate(final SpirometryCalibrationModel dataModel, final Navigator navigator) {
        super.onCreate(dataModel, navigator);

        // A fresh controller is created on each onCreate, and every binding and action below is
        // wired to it.
        dataController = new CalibrationDataController();

        // The five environment inputs come from the stored calibration settings, so the values a
        // run uses are whatever those settings hold when it starts.
        bindWhenDisplayed(dataController.relativePressureProperty(), SpirometryCalibrationSettings.RELATIVE_PRESSURE);
        bindWhenDisplayed(dataController.temperatureProperty(), SpirometryCalibrationSettings.TEMPERATURE);
        bindWhenDisplayed(dataController.humidityProperty(), SpirometryCalibrationSettings.HUMIDITY);
        bindWhenDisplayed(dataController.altitudeProperty(), SpirometryCalibrationSettings.ALTITUDE);
        bindWhenDisplayed(dataController.syringeSizeProperty(), SpirometryCalibrationSettings.SYRINGE_SIZE);

        // The model does not read the controller directly: pump count and running flag reach it
        // through PropertyUtils.toFxThreadProperty, and the RunningListener added at the end
        // listens on the model's flag.
        bindWhenDisplayed(dataModel.pumpCountProperty(),
                PropertyUtils.toFxThreadProperty(dataController.pumpCountProperty()));
        bindWhenDisplayed(dataModel.runningProperty(),
                PropertyUtils.toFxThreadProperty(dataController.runningProperty()));

        // The view gets the same controller and model instances that the actions use.
        activityViews.add(new SpirometryCalibrationView(dataController, dataModel, navigator));

        final PdfSpirometryCalibrationAction pdfHistoryAction = new PdfSpirometryCalibrationAction(dataModel);
        // PDF and print stay disabled while the history list is empty; the list is filled in
        // onResume and grows by one on each successful run.
        bindWhenDisplayed(pdfHistoryAction.disabledProperty(), Bindings.isEmpty(dataModel.getHistoryElements()));
        activityActions.add(pdfHistoryAction);

        final PrintSpirometryCalibrationAction printHistoryAction = new PrintSpirometryCalibrationAction(dataModel);
        bindWhenDisplayed(printHistoryAction.disabledProperty(), Bindings.isEmpty(dataModel.getHistoryElements()));
        activityActions.add(printHistoryAction);

        final StartSpirometryCalibrationAction startAction = new StartSpirometryCalibrationAction(dataController);
        // The start action's running state follows the model's flag, which in turn follows the
        // controller.
        bindWhenDisplayed(startAction.runningProperty(), dataModel.runningProperty());
        // Start is disabled while any one of pressure, altitude, humidity, temperature or syringe
        // size is unset; for example, a missing syringe size alone is enough to block a run.
        bindWhenDisplayed(startAction.disabledProperty(),
                SpirometryCalibrationSettings.RELATIVE_PRESSURE.isNull()
                        .or(SpirometryCalibrationSettings.ALTITUDE.isNull())
                        .or(SpirometryCalibrationSettings.HUMIDITY.isNull())
                        .or(SpirometryCalibrationSettings.TEMPERATURE.isNull())
                        .or(SpirometryCalibrationSettings.SYRINGE_SIZE.isNull()));
        activityActions.add(startAction);

        // Registered last, once the model's running flag is already bound to the controller.
        dataModel.runningProperty().addListener(runningListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // setAll replaces the displayed list with the persisted history, so entries added while
        // the activity was away are picked up each time it resumes.
        getDataModel().getHistoryElements()
                .setAll(SpirometryCalibrationSettings.HISTORY.get().getElements());
    }

    @Override
    protected void onPause() {
        // Leaving the activity resets the controller before the base class pauses.
        dataController.reset();

        super.onPause();
    }

    /**
     * Gives the workflow the global setting that holds this activity's action bar layout.
     */
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return SpirometryCalibrationLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    /**
     * Gives the workflow the global setting that holds this activity's navigation bar layout.
     */
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return SpirometryCalibrationLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    // inner classes
    private final class RunningListener implements ChangeListener<Boolean> {
        /**
         * Called on every change of the model's running flag; it runs the dialogs and report
         * creation from inside the change notification.
         */
        @Override
        public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue,
                            final Boolean newValue) {
            // only act once the calibration has stopped running
            if (newValue) {
                // A change to true, such as the start of a run, is ignored; only a change to false
                // leads to the result handling below.
                return;
            }

            // calibration failed - show error
            if (!dataController.isSuccess()) {
                Dialogs.showError(I18N.translate(RunningListener.class,
                        "RunningListener.CalibrationFailedDialog.Title"),
                        I18N.translate(RunningListener.class,
                                "RunningListener.CalibrationFailedDialog.Text"),
                        "CalibrationFailedDialog");
                return;
            }

            // calibration succeeded - add history element to corresponding table
            final ISecuritySubject securitySubject = ServiceLookup.lookup(ISecuritySubject.class);
            // The display name is preferred; when it is blank, for example an empty name, the
            // principal is recorded as the user instead.
            final String user = Strings.isBlank(securitySubject.getName()) ? securitySubject.getPrincipal()
                    : securitySubject.getName();

            final DeviceManager deviceManager = ServiceLookup.lookup(DeviceManager.class);
            // The currently selected spiro device supplies the model name, serial number and
            // sensor version stored in the element.
            final ISpiroDevice spiroDevice = deviceManager.spiroDeviceProperty().get();

            // The element pairs the current time and user with the environment inputs read back
            // from the controller and with every result the controller computed for this run.
            final CalibrationHistoryElement element = new CalibrationHistoryElement(
                    ZonedDateTime.now(),
                    user,
                    dataController.relativePressureProperty().get(),
                    dataController.temperatureProperty().get(),
                    dataController.humidityProperty().get(),
                    dataController.altitudeProperty().get(),
                    dataController.syringeSizeProperty().get(),
                    dataController.getAverageAbsoluteFlow(),
                    dataController.getAbsInspirationVolume(),
                    dataController.getAbsExpirationVolume(),
                    dataController.getRelInspirationVolume(),
                    dataController.getRelExpirationVolume(),
                    dataController.getInspirationGainCorrection(),
                    dataController.getExpirationGainCorrection(),
                    dataController.getInspirationBTPSGainFactor(),
                    dataController.getExpirationBTPSGainFactor(),
                    spiroDevice.getDeviceId().getDisplayName(),
                    spiroDevice.getSerialNumber(),
                    spiroDevice.getSensorVersion());
            // Adding to the visible list right away enables the PDF and print actions through
            // their isEmpty bindings.
            getDataModel().getHistoryElements().add(element);

            // A new set is built from the stored elements instead of changing the returned
            // collection; an element equal to one already stored is not added twice.
            final Set<CalibrationHistoryElement> elements =
                    new HashSet<>(SpirometryCalibrationSettings.HISTORY.get()
                            .getElements());
            elements.add(element);

            // Writing a new CalibrationHistory persists the result before the dialog opens, so the
            // entry is kept whichever button the user picks.
            SpirometryCalibrationSettings.HISTORY.set(new CalibrationHistory(elements));

            // ask user if report shall be created
            final FTDialog dialog = new FTDialog(I18N.translate(RunningListener.class,
                    "RunningListener.CalibrationSuccessDialog.Title"),
                    I18N.translate(RunningListener.class,
                            "RunningListener.CalibrationSuccessDialog.Text"),
                    Alert.AlertType.INFORMATION,
                    "CalibrationSuccessDialog");

            final ButtonType okButton = new ButtonType(I18N.translate(RunningListener.class,
                    "RunningListener.CalibrationSuccessDialog.Ok"),
                    ButtonBar.ButtonData.OK_DONE);
            dialog.addButton(okButton, "OkButton");

            final ButtonType pdfButton = new ButtonType(I18N.translate(RunningListener.class,
                    "RunningListener.CalibrationSuccessDialog.PDF"),
                    ButtonBar.ButtonData.YES);
            dialog.addButton(pdfButton, "PdfButton");

            final ButtonType printButton = new ButtonType(I18N.translate(RunningListener.class,
                    "RunningListener.CalibrationSuccessDialog.Print"),
                    ButtonBar.ButtonData.NO);
            dialog.addButton(printButton, "PrintButton");

            // The dialog blocks until closed. If it is dismissed with no button, nothing more
            // happens; choosing OK reaches neither report branch below, so no report is made.
            final Optional<ButtonType> answer = dialog.showDialogAndWait();
            if (!answer.isPresent()) {
                return;
            }

            // get file name
            String fileName = I18N.translate(RunningListener.class,
                    "RunningListener.Calibration.DefaultFileName");

            // The date suffix is eight digits: four for the year, then two each for month and day,
            // taken from the element's own timestamp.
            fileName = fileName + element.getDateTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"));

            // create and store/print report
            final IReportFormat reportFormat = new CalibrationSessionReport();
            // The report combines the stored element, the controller's flow data for this run and
            // the device info service.
            final CalibrationReportDataModel reportDataModel = new CalibrationReportDataModel(element,
                    dataController.getFlowData(),
                    ServiceLookup.lookup(IDeviceInfo.class));

            // One loader serves both branches: PDF uses its PDF configuration and print its print
            // configuration, both with ELeadConfiguration.UNDEFINED.
            final ReportConfigurationLoader loader = new ReportConfigurationLoader(ERecordingType.Unknown);
            if (answer.get() == pdfButton) {
                pdfService.store(
                        null,
                        fileName,
                        reportFormat,
                        reportDataModel,
                        loader.loadPdfReportConfiguration(ELeadConfiguration.UNDEFINED),
                        false,
                        ReportSettings.PDF_CONFORMANCE.get());
            } else if (answer.get() == printButton) {
                // Printing also gets the PDF conformance setting, plus the default-printer flag
                // and the selected printer from ReportSettings.
                printService.print(
                        reportFormat,
                        reportDataModel,
                        loader.loadPrintReportConfiguration(ELeadConfiguration.UNDEFINED),
                        false,
                        ReportSettings.PDF_CONFORMANCE.get(),
                        ReportSettings.USE_DEFAULT_PRINTER.get(),
                        ReportSettings.SELECTED_PRINTER.get());
            }
        }
    }
}
