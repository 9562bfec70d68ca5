/*
 * Builds the rescue-recording analysis screen around one SemaRescueModel. onCreate wires an info
 * node, the analysis views and the actions (update, back, reject, export, PDF, print,
 * save-and-next) to that model, binding their inputs to settings and model properties while the
 * activity is displayed. onStart locks the recording, marks it read and may show a reject dialog;
 * onStop unlocks it only if the base stop succeeds. onResume reloads scales, thresholds, event
 * types, rhythm lead and trend signals from settings, and writes a view-recording audit message
 * even when one of those steps throws.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.recording.rescue.report.RescueReportModelConverter;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns.EVitalSignColumnDefinition;
import ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns.VitalSignsSettings;
import ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns.VitalSignsView;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.recording.analyze.ManualExportAnalyzerAction;
import ch.schiller.semaft.recording.analyze.PrintAcceleratorHandler;
import ch.schiller.semaft.recording.analyze.RecordingLockSupport;
import ch.schiller.semaft.recording.analyze.RecordingReadSupport;
import ch.schiller.semaft.recording.analyze.RecordingRejectedDialog;
import ch.schiller.semaft.recording.analyze.RecordingSelectionHandler;
import ch.schiller.semaft.recording.analyze.RejectRecordingAction;
import ch.schiller.semaft.recording.analyze.SaveAndNextRecordingAction;
import ch.schiller.semaft.recording.analyze.UpdateRecordingAction;
import ch.schiller.semaft.recording.analyze.pdf.PdfView;
import ch.schiller.semaft.recording.analyze.report.CreatePdfAction;
import ch.schiller.semaft.recording.analyze.report.PrintAction;
import ch.schiller.semaft.recording.review.RecordingDetailReviewView;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.semaft.settings.rescue.RescueEventSettings;
import ch.schiller.semaft.settings.rescue.RescueGeneralSettings;
import ch.schiller.semaft.settings.rescue.RescueScaleSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Navigator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.LoggerFactory;

/**
 * onStop below returns false whenever the base class refuses to stop, and saveChanges is the save
 * hook this base class calls.
 */
public final class RescueAnalyzeActivity extends DirtyActivity<SemaRescueModel> {

    public RescueAnalyzeActivity() {
        // Uses the check glyph and the AnalyzeRescue activity key.
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK),
                EAnalyzeRecordingActivities.AnalyzeRescue);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onCreate(final SemaRescueModel dataModel, final Navigator navigator) {
        // Runs before any wiring; later lines read getDataModel() and navigatorProperty() from the
        // base class as well as the parameters.
        super.onCreate(dataModel, navigator);

        // This updater is shared by the selection handler, the update action and the save-and-next
        // action; saveChanges builds its own instead.
        final RescueUpdater updater = new RescueUpdater(dataModel);

        final RecordingSelectionHandler<SemaRescueModel> selectionHandler = new RecordingSelectionHandler<>(dataModel, navigator, updater);
        final RescueRecordingInfo recordingInfo = new RescueRecordingInfo(dataModel, selectionHandler);
        // The recording menu is enabled only while the RecordingSelectorSettings.ENABLED setting
        // equals TRUE, and only while displayed.
        bindWhenDisplayed(recordingInfo.menuEnabledProperty(), RecordingSelectorSettings.ENABLED.isEqualTo(Boolean.TRUE));
        infoNode.set(recordingInfo);
        register(recordingInfo);

        // The layout settings refer to these views by key, so the order they are added here does
        // not set their position in the bar.
        activityViews.add(new CCAnalysisView(navigator, dataModel));
        activityViews.add(new AedOverviewView(navigator, dataModel));
        activityViews.add(new AedWaveformView(navigator, dataModel));
        activityViews.add(new RescueEventView(navigator, dataModel));
        activityViews.add(new VitalSignsView(navigator, dataModel));
        activityViews.add(new RecordingDetailReviewView<SemaRescueModel>(navigator, ERescueAnalyzeViews.RecordingDetailView, dataModel, true));

        final PdfView<SemaRescueModel> pdfView = new PdfView<>(ERescueAnalyzeViews.PdfView, navigator, dataModel);
        // Bound from start rather than from display, so the PDF view stays disabled whenever the
        // model has no PDF.
        bindWhenStarted(pdfView.disableProperty(), dataModel.hasNoPdfBinding());
        activityViews.add(pdfView);

        final UpdateRescueAction updateRecordingAction = new UpdateRescueAction(navigator, updater);
        register(updateRecordingAction);
        activityActions.add(updateRecordingAction);

        // Takes the navigator from the base property rather than the parameter.
        activityActions.add(new BackAction(navigatorProperty().get(), true));

        final RejectRecordingAction rejectAction = new RejectRecordingAction(dataModel, navigator);
        register(rejectAction);
        activityActions.add(rejectAction);

        // Raw ManualExportAnalyzerAction type, hence the unchecked and rawtypes suppression on
        // this method; the export fills its data through the model's fillRescueDataWithModel.
        final ManualExportAnalyzerAction manualExportAction = new ManualExportAnalyzerAction<>(dataModel, dataModel::fillRescueDataWithModel);
        register(manualExportAction);
        activityActions.add(manualExportAction);

        // One converter instance, whose compression rate and depth limits follow the general
        // settings while displayed, so reports use the current thresholds.
        final RescueReportModelConverter converter = ServiceLookup.lookup(RescueReportModelConverter.class);
        bindWhenDisplayed(converter.minCompRateThresholdProperty(), RescueGeneralSettings.MIN_COMP_RATE_THRESHOLD);
        bindWhenDisplayed(converter.maxCompRateThresholdProperty(), RescueGeneralSettings.MAX_COMP_RATE_THRESHOLD);
        bindWhenDisplayed(converter.minCompDepthThresholdProperty(), RescueGeneralSettings.MIN_COMP_DEPTH_THRESHOLD);
        bindWhenDisplayed(converter.maxCompDepthThresholdProperty(), RescueGeneralSettings.MAX_COMP_DEPTH_THRESHOLD);
        // Calls convert on every use, so each PDF or print reflects the model as it is at that
        // moment.
        final Supplier<IReportDataModel> printModelSupplier = () -> {
            return converter.convert(dataModel);
        };
        // A single StorePdfReportService shared by the direct and select PDF actions.
        final StorePdfReportService pdfService = new StorePdfReportService();
        //Create the PDF Actions
        final CreatePdfAction directPdfAction = CreatePdfAction.createDirectAction(ERecordingType.Rescue, printModelSupplier, pdfService);
        activityActions.add(directPdfAction);
        // Each report action mirrors the model's lead config and selected event types while
        // displayed; the same four steps repeat for all four PDF and print actions.
        bindWhenDisplayed(directPdfAction.leadConfigProperty(), getDataModel().leadConfigProperty());
        bindContentWhenDisplayed(directPdfAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
        register(directPdfAction);

        // The default activity bar places only the select variants ("SelectPdfAction",
        // "SelectPrintAction"); the direct variants are added but not placed by default.
        final CreatePdfAction selectPdfAction = CreatePdfAction.createSelectAction(ERecordingType.Rescue, printModelSupplier, pdfService);
        activityActions.add(selectPdfAction);
        bindWhenDisplayed(selectPdfAction.leadConfigProperty(), getDataModel().leadConfigProperty());
        bindContentWhenDisplayed(selectPdfAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
        register(selectPdfAction);

        //Create the Print Actions
        final PrintAction directPrintAction = PrintAction.createDirectAction(ERecordingType.Rescue, printModelSupplier);
        activityActions.add(directPrintAction);
        bindWhenDisplayed(directPrintAction.leadConfigProperty(), getDataModel().leadConfigProperty());
        bindContentWhenDisplayed(directPrintAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
        register(directPrintAction);

        final PrintAction selectPrintAction = PrintAction.createSelectAction(ERecordingType.Rescue, printModelSupplier);
        activityActions.add(selectPrintAction);
        bindWhenDisplayed(selectPrintAction.leadConfigProperty(), getDataModel().leadConfigProperty());
        bindContentWhenDisplayed(selectPrintAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
        register(selectPrintAction);

        // Uses the same updater and selection handler as the info node, so saving and moving to
        // the next recording follow one selection.
        final SaveAndNextRecordingAction saveAndNextAction = new SaveAndNextRecordingAction(navigator, dataModel,
                        dataModel, updater, selectionHandler);
        register(saveAndNextAction);
        activityActions.add(saveAndNextAction);

        // Must come after every action is added, since it receives the activityActions list; its
        // bar configurations follow the layout settings while displayed.
        final PrintAcceleratorHandler printAccelerator = new PrintAcceleratorHandler(activityActions);
        bindWhenDisplayed(printAccelerator.activityBarConfigProperty(), getActivityBarLayoutSetting());
        bindWhenDisplayed(printAccelerator.navigationBarConfigProperty(), getNavigationBarLayoutSetting());

        // Both shortcuts call handle with a null event.
        getAccelerators().put(UpdateRecordingAction.KEY_COMBINATION, () -> updateRecordingAction.handle(null));
        getAccelerators().put(PrintAcceleratorHandler.KEY_COMBINATION, () -> printAccelerator.handle(null));
    }

    @Override
    public void onResume() {
        // try/finally so the audit message is written even if loading a setting fails.
        try {
            super.onResume();
            // Display scales are copied from settings on each resume, overwriting any change made
            // to the model since.
            getDataModel().rhythmAmplitudeProperty().set(RescueScaleSettings.RHYTHM_AMPLITUDE.get());
            getDataModel().speedProperty().set(RescueScaleSettings.SPEED.get());
            getDataModel().impedanceAmplitudeProperty().set(RescueScaleSettings.IMPEDANCE_AMPLITUDE.get());

            // Compression rate and depth thresholds come from the same general settings the report
            // converter is bound to.
            getDataModel().lowerCcRateThresholdProperty().set(RescueGeneralSettings.MIN_COMP_RATE_THRESHOLD.get());
            getDataModel().higherCcRateThresholdProperty().set(RescueGeneralSettings.MAX_COMP_RATE_THRESHOLD.get());
            getDataModel().lowerDepthThresholdProperty().set(RescueGeneralSettings.MIN_COMP_DEPTH_THRESHOLD.get());
            getDataModel().higherDepthThresholdProperty().set(RescueGeneralSettings.MAX_COMP_DEPTH_THRESHOLD.get());

            //Setting all event types that are enabled in the settings as default
            getDataModel().getDefaultEventTypes().setAll(RescueEventSettings.EVENT_TYPES.get().getEnumTypes());
            // Default and selected event types get the same list, so any earlier event selection
            // is reset on resume.
            getDataModel().getSelectedEventTypes().setAll(RescueEventSettings.EVENT_TYPES.get().getEnumTypes());

            // Depends on leadConfigProperty already holding the current lead config; the rhythm
            // lead is picked from RHYTHM1_SETTING for that config and the LEAD_ORDER setting.
            getDataModel().rhythmLeadProperty().set(
                    EcgGeneralSettings.RHYTHM1_SETTING.get().getSignalForLeadConfig(getDataModel().leadConfigProperty().get(),
                            EcgGeneralSettings.LEAD_ORDER.get()));
            getDataModel().getTrendSignals().setAll(getTrendSignals());
        } finally {
            //Writing an audit message. Needs to be in finally to ensure that the message is written even if an exception occurs.
            writeViewRecordingAuditMessage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Locks before marking read; the reject dialog decides from the current recording state.
        RecordingLockSupport.lockRecording(getDataModel());
        RecordingReadSupport.markRecordingAsRead(getDataModel());
        RecordingRejectedDialog.showRejectDialogIfNeeded(getDataModel().recordingStateProperty().get());
    }

    @Override
    public boolean onStop() {
        // When the base stop refuses, the lock is kept and false is passed on.
        if (!super.onStop()) {
            return false;
        }
        RecordingLockSupport.unlockRecording(getDataModel());
        return true;
    }

    @Override
    public void saveChanges() {
        // Builds a fresh updater from the model held at save time, not the one created in
        // onCreate.
        new RescueUpdater(dataModelProperty().get()).updateRecording();
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return RescueAnalyzeLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return RescueAnalyzeLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    /**
     * Walks the vital-signs table layout in its configured order and collects one signal per
     * visible column that has one. Example: visible column A with a signal, hidden column B,
     * visible column whose id matches no EVitalSignColumnDefinition constant gives [A's signal]
     * and one logged error. A bad id is caught per column, so it does not stop the rest.
     */
    private static Collection<ISignal> getTrendSignals() {
        final List<ISignal> trendSignals = new ArrayList<>();
        final TableConfig tableConfig = VitalSignsSettings.TABLE_LAYOUT.get();
        tableConfig.getElements().forEach(e -> {
            if (!e.isVisible()) {
                // A return inside the forEach lambda only skips this column.
                return;
            }
            try {
                final EVitalSignColumnDefinition definition = EVitalSignColumnDefinition.valueOf(e.getColumnId());
                if (definition.getSignal() != null) {
                    trendSignals.add(definition.getSignal());
                }
            } catch (final IllegalArgumentException ex) {
                LoggerFactory.getLogger(RescueAnalyzeActivity.class).error("No column definition found for: " 
                        + e.getColumnId(), ex);
            }
        });
        return trendSignals;
    }

    /**
     * Builds a detached Patient, Visit and Recording graph from the model only to create the audit
     * message.
     */
    private void writeViewRecordingAuditMessage()
    {
        final Recording recording = new Recording();
        getDataModel().fillRecordingDataWithModel(recording);
        final Visit visit = new Visit();
        getDataModel().fillVisitDataWithModel(visit);
        // The recording is linked into the visit and the visit into the patient before the message
        // is created, though only the recording is passed to the factory.
        visit.addRecording(recording);
        final Patient patient = new Patient();
        getDataModel().fillPatientDataWithModel(patient);
        patient.addVisit(visit);

        SemaFTServiceLocator.getService(IAuditMessageService.class).storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class)
                .createViewRecordingAuditMessage(recording));

    }
}
