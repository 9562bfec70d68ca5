/*
 * Builds and runs the spirometry analysis activity: onCreate assembles the FVC, SVC, MVV,
 * measurement, detail and PDF views plus the action bar, all sharing one SemaSpirometryModel and
 * one SpirometryUpdater. onResume copies current settings into the model and writes a
 * view-recording audit entry even when resuming fails; onStart locks the recording and marks it
 * read, and onStop unlocks it only if the superclass lets the activity stop. The FVC, SVC, MVV and
 * measurement views share one template list and the text-block provider's blocks, and the template
 * list is refilled on each resume.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.spiro.report.SpiroReportModelConverter;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.spirometry.acquire.StartPostAction;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.recording.SpirometryTextBlockProvider;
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
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryGeneralSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryScaleSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.util.function.Supplier;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class SpirometryAnalyzeActivity extends DirtyActivity<SemaSpirometryModel> {

    /**
     * Supplies text blocks to every interpretation view; its custom acronyms are kept in step with
     * the interpretation settings while the activity is displayed.
     */
    private final SpirometryTextBlockProvider textblockProvider = new SpirometryTextBlockProvider();
    /**
     * Shared template list; onResume refills it and each interpretation view mirrors its content,
     * so all views see the same templates.
     */
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    /**
     * Kept as a field, unlike the other actions, because the update accelerator set up at the end
     * of onCreate calls it.
     */
    private UpdateSpirometryAction updateRecordingAction;

    public SpirometryAnalyzeActivity() {
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK),
                EAnalyzeRecordingActivities.AnalyzeSpirometry);
    }

    // =================================================================================================================
    // Initialization
    // =================================================================================================================

    @Override
    public void onCreate(final SemaSpirometryModel dataModel, final Navigator navigator) {
        // Runs first so the superclass holds the model and navigator before views and bindings are
        // built.
        super.onCreate(dataModel, navigator);

        // One updater is shared by the selection handler, the update action and save-and-next, so
        // they all write the recording the same way.
        final SpirometryUpdater updater = new SpirometryUpdater(dataModel);
        final RecordingSelectionHandler<SemaSpirometryModel> selectionHandler = new RecordingSelectionHandler<>(dataModel,
                navigator, updater);

        {// info ui
            final SpirometryRecordingInfo recordingInfo = new SpirometryRecordingInfo(dataModel, selectionHandler);
            // The recording selector menu is enabled only while the general setting equals TRUE.
            bindWhenDisplayed(recordingInfo.menuEnabledProperty(), RecordingSelectorSettings.ENABLED.isEqualTo(Boolean.TRUE));
            infoNode.set(recordingInfo);
            register(recordingInfo);
        }

        {// user interface
            bindContentWhenDisplayed(textblockProvider.getCustomAcronyms(),
                    InterpretationSettings.CUSTOM_SPIROMETRY_ACRONYMS.getItemsProperty());

            {// FVC
                final SpirometryFvcView fvcView = new SpirometryFvcView(navigator, ESpirometryAnalyzeViews.FvcView,
                        dataModel);
                // Disabled while the view has no pre samples; the SVC and MVV blocks below use the
                // same rule.
                bindWhenStarted(fvcView.disableProperty(), Bindings.size(fvcView.getPreSamples()).isEqualTo(0));
                addInterpretationView(fvcView);
            }

            {// SVC
                final SpirometrySvcView svcView = new SpirometrySvcView(navigator, ESpirometryAnalyzeViews.SvcView,
                        dataModel);
                bindWhenStarted(svcView.disableProperty(), Bindings.size(svcView.getPreSamples()).isEqualTo(0));
                addInterpretationView(svcView);
            }

            {// MVV
                final SpirometryMvvView mvvView = new SpirometryMvvView(navigator, ESpirometryAnalyzeViews.MvvView, dataModel);
                bindWhenStarted(mvvView.disableProperty(), Bindings.size(mvvView.getPreSamples()).isEqualTo(0));
                addInterpretationView(mvvView);
            }

            // Measurements
            addInterpretationView(new SpirometryMeasurementView(navigator, dataModel));

            {// Details
                final RecordingDetailReviewView<SemaSpirometryModel> recordingDetailView = new RecordingDetailReviewView<>(
                        navigator,
                        ESpirometryAnalyzeViews.RecordingDetailView, dataModel, true);
                // Details are read-only while the recording's sync state is SyncDelayed.
                bindWhenDisplayed(recordingDetailView.readOnlyProperty(),
                        dataModel.syncStateProperty().isEqualTo(ERecordingSyncState.SyncDelayed));
                activityViews.add(recordingDetailView);
            }

            {// PDF
                final PdfView<SemaSpirometryModel> pdfView = new PdfView<>(ESpirometryAnalyzeViews.PdfView, navigator,
                        dataModel);
                // The PDF view stays disabled while the model's hasNoPdfBinding holds.
                bindWhenStarted(pdfView.disableProperty(), dataModel.hasNoPdfBinding());
                activityViews.add(pdfView);
            }
        }

        {// actions
            activityActions.add(new BackAction(navigatorProperty().get(), true));

            updateRecordingAction = new UpdateSpirometryAction(navigator, updater);
            register(updateRecordingAction);
            activityActions.add(updateRecordingAction);

            {// reject
                final RejectRecordingAction<SemaSpirometryModel> rejectAction = new RejectRecordingAction<>(dataModel, navigator);
                register(rejectAction);
                activityActions.add(rejectAction);
            }

            {// export
                // Export fills a SpirometryData from the model through the given method reference.
                final ManualExportAnalyzerAction<SpirometryData> manualExportAction = new ManualExportAnalyzerAction<>(dataModel,
                        dataModel::fillSpirometryDataWithModel);
                register(manualExportAction);
                activityActions.add(manualExportAction);
            }

            // The report model is converted anew on each call, so PDF and print actions use the
            // model's state at that moment rather than a snapshot taken in onCreate.
            final Supplier<IReportDataModel> printModelSupplier = () -> ServiceLookup.lookup(SpiroReportModelConverter.class)
                    .convert(dataModel);
            // One PDF service instance is shared by the direct and select PDF actions.
            final StorePdfReportService pdfService = new StorePdfReportService();
            {// store pdf
                final CreatePdfAction directPdfAction = CreatePdfAction.createDirectAction(ERecordingType.Spirometry,
                        printModelSupplier, pdfService);
                activityActions.add(directPdfAction);
                register(directPdfAction);

                final CreatePdfAction selectPdfAction = CreatePdfAction.createSelectAction(ERecordingType.Spirometry,
                        printModelSupplier, pdfService);
                activityActions.add(selectPdfAction);
                register(selectPdfAction);
            }

            {// print
                final PrintAction directPrintAction = PrintAction.createDirectAction(ERecordingType.Spirometry, printModelSupplier);
                activityActions.add(directPrintAction);
                register(directPrintAction);

                final PrintAction selectPrintAction = PrintAction.createSelectAction(ERecordingType.Spirometry, printModelSupplier);
                activityActions.add(selectPrintAction);
                register(selectPrintAction);
            }

            {// save/next
                // Gets the shared updater and selection handler, the same ones used by the update
                // action and the info menu.
                final SaveAndNextRecordingAction<SemaSpirometryModel> saveAndNextAction =
                        new SaveAndNextRecordingAction<>(navigator, dataModel, dataModel, updater, selectionHandler);
                register(saveAndNextAction);
                activityActions.add(saveAndNextAction);
            }
            // The start-post action is added only when the license has the SpiroRecorder option;
            // the check runs once, during onCreate.
            if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
                activityActions.add(new StartPostAction(navigator, dataModel));
            }
        }

        {// print accelerator
            // Built after every action has been added, and given this activity's own action list.
            final PrintAcceleratorHandler printAccelerator = new PrintAcceleratorHandler(this.activityActions);
            // Its bar configurations follow this activity's layout settings while displayed.
            bindWhenDisplayed(printAccelerator.activityBarConfigProperty(), getActivityBarLayoutSetting());
            bindWhenDisplayed(printAccelerator.navigationBarConfigProperty(), getNavigationBarLayoutSetting());

            // The update key combination calls the stored action with a null event.
            getAccelerators().put(UpdateRecordingAction.KEY_COMBINATION, () -> updateRecordingAction.handle(null));
            getAccelerators().put(PrintAcceleratorHandler.KEY_COMBINATION, () -> printAccelerator.handle(null));
        }
    }

    @Override
    public void onResume() {
        // The finally block writes the audit entry even if resuming or reading settings throws.
        try {
            super.onResume();

            // Replacing the shared list's contents updates every interpretation view bound to it.
            templates.setAll(InterpretationSettings.getTemplatesByRecordingType(ERecordingType.Spirometry));
            // Settings are copied into the model on each resume, so settings changed meanwhile
            // apply on return to this activity.
            getDataModel().showReferenceProperty().set(SpirometryGeneralSettings.SHOW_REFERENCE.get());
            getDataModel().reportTypeProperty().set(SpirometryGeneralSettings.REPORT_TYPE.get());

            getDataModel().pefUnitProperty().set(SpirometryGeneralSettings.PEF_UNIT.get());
            getDataModel().fvcVolumeProperty().set(SpirometryScaleSettings.FVC_VOLUME.get());
            getDataModel().fvcTimeProperty().set(SpirometryScaleSettings.FVC_TIME.get());
            getDataModel().svcMvvVolumeProperty().set(SpirometryScaleSettings.SVC_MVV_VOLUME.get());
            getDataModel().svcMvvTimeProperty().set(SpirometryScaleSettings.SVC_MVV_TIME.get());
        } finally {
            writeViewRecordingAuditMessage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The lock taken here is released in onStop; after it the recording is marked read and a
        // reject dialog is shown if its state calls for one.
        RecordingLockSupport.lockRecording(getDataModel());
        RecordingReadSupport.markRecordingAsRead(getDataModel());
        RecordingRejectedDialog.showRejectDialogIfNeeded(getDataModel().recordingStateProperty().get());
    }

    @Override
    public boolean onStop() {
        // If the superclass refuses to stop, the recording stays locked and false is returned.
        if (!super.onStop()) {
            return false;
        }
        RecordingLockSupport.unlockRecording(getDataModel());
        return true;
    }

    // =================================================================================================================
    // From DirtyActivity
    // =================================================================================================================

    @Override
    public void saveChanges() {
        // Uses a fresh updater on the current model rather than the one built in onCreate.
        new SpirometryUpdater(dataModelProperty().get()).updateRecording();
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return SpirometryAnalyzeLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return SpirometryAnalyzeLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    // =================================================================================================================
    // Internal
    // =================================================================================================================

    private <T extends ActivityView & IInterpretationEditorView> void addInterpretationView(final T view) {
        // Mirrors the shared templates and text blocks into the view only while displayed, then
        // adds it to the activity views.
        bindContentWhenDisplayed(view.getTemplates(), templates);
        bindContentWhenDisplayed(view.getTextBlocks(), textblockProvider.getTextBlocks());
        activityViews.add(view);
    }

    private void writeViewRecordingAuditMessage() {
        // Builds a patient, visit and recording hierarchy from the model's data; the audit message
        // is then created from the recording.
        final Recording recording = new Recording();
        getDataModel().fillRecordingDataWithModel(recording);
        final Visit visit = new Visit();
        getDataModel().fillVisitDataWithModel(visit);
        visit.addRecording(recording);
        final Patient patient = new Patient();
        getDataModel().fillPatientDataWithModel(patient);
        patient.addVisit(visit);

        // The message factory comes from ServiceLookup, while the service that stores it comes
        // from SemaFTServiceLocator.
        final AuditMessageFactory auditMessageFactory = ServiceLookup.lookup(AuditMessageFactory.class);
        SemaFTServiceLocator.getService(IAuditMessageService.class).storeAuditMessage(auditMessageFactory.createViewRecordingAuditMessage(recording));
    }

}
