/*
 * Runs the analyze screen for ergo spirometry recordings on a shared SemaExerciseEcgModel.
 * onCreate builds the views and actions once, with bindings that apply while the activity is
 * displayed or started. onResume copies the current settings into the model each time. If the
 * model carries analyzer commands, onResume also schedules an external program on a background
 * task; when that program ends, the activity navigates back, and onPause cancels the task. onStart
 * locks the recording and onStop unlocks it, while saveChanges writes the model back through an
 * ErgoSpirometryUpdater.
 */
package ch.schiller.semaft.activity.recording.ergospirometry.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.platform.ProcessUtils;
import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.exercise.report.ExerciseEcgReportModelConverter;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.exercise.analyze.AverageMxNView;
import ch.schiller.semaft.activity.recording.exercise.analyze.ExerciseEcgEventView;
import ch.schiller.semaft.activity.recording.exercise.analyze.ExerciseEcgRecordingInfo;
import ch.schiller.semaft.activity.recording.exercise.analyze.RhythmMxNView;
import ch.schiller.semaft.activity.recording.exercise.analyze.RhythmView;
import ch.schiller.semaft.activity.recording.exercise.analyze.STTableView;
import ch.schiller.semaft.activity.recording.exercise.analyze.STTrendView;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.semaft.activity.recording.exercise.analyze.StepAverageMxNPlus2View;
import ch.schiller.semaft.activity.recording.exercise.analyze.StepMeasurementsView;
import ch.schiller.semaft.activity.recording.exercise.analyze.StepRhythmMxNView;
import ch.schiller.semaft.activity.recording.exercise.analyze.StepSequenceMxNPlus2View;
import ch.schiller.semaft.activity.recording.exercise.analyze.SummaryView;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.recording.RecgTextBlockProvider;
import ch.schiller.semaft.recording.acquire.DisplayFilterAction;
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
import ch.schiller.semaft.recording.review.ERhythmMxNViewLayout;
import ch.schiller.semaft.recording.review.RecordingDetailReviewView;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseDisplayFilterSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseEventSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseScaleSettings;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.EActivityState;
import ch.schiller.ui.workflow.Navigator;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ergo spirometry activity
 *
 */
public class ErgoSpirometryAnalyzeActivity extends DirtyActivity<SemaExerciseEcgModel> {

    /**
     * Used only to log failures to start the external analyzer.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ErgoSpirometryAnalyzeActivity.class);

    /**
     * Its custom acronyms follow the ergo spirometry acronym setting, and its text blocks are
     * shared by every view added through addInterpretationView.
     */
    private final RecgTextBlockProvider textblockProvider = new RecgTextBlockProvider();
    /**
     * One list shared by content binding with all interpretation views, so the single setAll in
     * onResume updates all of them.
     */
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    /**
     * Kept as a field because the update key accelerator calls it after onCreate returns.
     */
    private UpdateErgoSpirometryAction updateRecordingAction;
    /**
     * Kept as a field because onResume refills its list of available filters.
     */
    private DisplayFilterAction displayFilterAction;
    private PrintAcceleratorHandler printAccelerator;
    /**
     * Handle of the scheduled external analyzer run; it stays null unless onResume found analyzer
     * commands, and onPause cancels it.
     */
    private ScheduledFuture<?> processChecker = null;

    /**
     * Uses the check glyph as the activity icon and registers under the AnalyzeErgoSpirometry
     * activity identifier.
     */
    public ErgoSpirometryAnalyzeActivity() {
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK), EAnalyzeRecordingActivities.AnalyzeErgoSpirometry);
    }

    @Override
    public void onCreate(SemaExerciseEcgModel dataModel, Navigator navigator) {
        super.onCreate(dataModel, navigator);

        // The same updater instance is shared by the selection handler, the update action and the
        // save-and-next action; saveChanges builds its own.
        ErgoSpirometryUpdater support = new ErgoSpirometryUpdater(dataModel);

        // Shared by the recording info node and the save-and-next action, so both move through
        // recordings the same way.
        RecordingSelectionHandler<SemaExerciseEcgModel> navigationSupport = new RecordingSelectionHandler<>(dataModel, navigator, support);

        ExerciseEcgRecordingInfo rInfo = new ExerciseEcgRecordingInfo(dataModel, navigationSupport);
        // The recording selector menu is enabled only while the RecordingSelectorSettings.ENABLED
        // setting is true, and only while the activity is displayed.
        bindWhenDisplayed(rInfo.menuEnabledProperty(), RecordingSelectorSettings.ENABLED.isEqualTo(true));
        infoNode.set(rInfo);
        register(rInfo);

        final StorePdfReportService pdfService = new StorePdfReportService();

        // Uses the acronym list specific to ergo spirometry, not the exercise ECG list.
        bindContentWhenDisplayed(textblockProvider.getCustomAcronyms(), InterpretationSettings.CUSTOM_ERGO_SPIROMETRY_ACRONYMS.getItemsProperty());

        // The twelve views added through addInterpretationView receive the shared templates and
        // text blocks; the PDF, ST table, ST trend and detail views below are added directly and
        // get neither.
        addInterpretationView(new SummaryView(navigator, EErgoSpirometryAnalyzeViews.Summary, dataModel));
        addInterpretationView(new RhythmView(navigator, EErgoSpirometryAnalyzeViews.ContinuousRhythm, dataModel, pdfService));
        // The two rhythm grids differ only in icon and column layout.
        addInterpretationView(new RhythmMxNView(navigator, EErgoSpirometryAnalyzeViews.Rhythm1xNView, ESchillerIcon.ECG_1.createIconLabel(), dataModel, ERhythmMxNViewLayout.OneColumnLayout));
        addInterpretationView(new RhythmMxNView(navigator, EErgoSpirometryAnalyzeViews.Rhythm2xNView, ESchillerIcon.ECG_2.createIconLabel(), dataModel, ERhythmMxNViewLayout.TwoColumnLayout));
        addInterpretationView(new AverageMxNView(navigator, EErgoSpirometryAnalyzeViews.Average1xNView, ESchillerIcon.ECG_A1.createIconLabel(), false, dataModel));
        addInterpretationView(new AverageMxNView(navigator, EErgoSpirometryAnalyzeViews.Average2xNView, ESchillerIcon.ECG_A2.createIconLabel(), true, dataModel));
        addInterpretationView(new ExerciseEcgEventView(navigator, EErgoSpirometryAnalyzeViews.EventView, dataModel));
        addInterpretationView(new StepMeasurementsView(navigator, EErgoSpirometryAnalyzeViews.StepMeasurementsView, dataModel));
        addInterpretationView(new StepAverageMxNPlus2View(navigator, EErgoSpirometryAnalyzeViews.StepAverageView, dataModel));
        // The trailing 1 and 2 give the column count for the 1xN and 2xN step rhythm views.
        addInterpretationView(new StepRhythmMxNView(navigator, EErgoSpirometryAnalyzeViews.StepRhythm1xNView, ESchillerIcon.STEPVIEW_1.createIconLabel(), dataModel, 1));
        addInterpretationView(new StepRhythmMxNView(navigator, EErgoSpirometryAnalyzeViews.StepRhythm2xNView, ESchillerIcon.STEPVIEW_2.createIconLabel(), dataModel, 2));
        addInterpretationView(new StepSequenceMxNPlus2View(navigator, EErgoSpirometryAnalyzeViews.StepSequentialView, dataModel));

        // Unlike the other views, the disable binding is active from start rather than only while
        // displayed, so the PDF view stays disabled whenever the model reports no PDF.
        PdfView<SemaExerciseEcgModel> pdfView = new PdfView<>(EErgoSpirometryAnalyzeViews.PdfView, navigator, dataModel);
        bindWhenStarted(pdfView.disableProperty(), dataModel.hasNoPdfBinding());
        activityViews.add(pdfView);

        activityViews.add(new STTableView(navigator, EErgoSpirometryAnalyzeViews.STTableView, dataModel));

        activityViews.add(new STTrendView(navigator, EErgoSpirometryAnalyzeViews.STTrendView, dataModel));

        activityViews.add(new RecordingDetailReviewView(navigator, EErgoSpirometryAnalyzeViews.RecordingDetailView, dataModel, true));

        // Registered and also reachable through the UpdateRecordingAction key combination set at
        // the end of onCreate.
        updateRecordingAction = new UpdateErgoSpirometryAction(navigator, support);
        register(updateRecordingAction);
        activityActions.add(updateRecordingAction);

        displayFilterAction = new DisplayFilterAction();
        // Filtering state flows one way from the model to the action, while the chosen display
        // filter is bound both ways. A selection in the action therefore updates the model, and
        // the value onResume writes to the model shows up in the action.
        bindWhenDisplayed(displayFilterAction.filteringProperty(), getDataModel().filteringProperty());
        bindBidirectionalWhenDisplayed(displayFilterAction.displayFilterProperty(), getDataModel().displayFilterProperty());
        activityActions.add(displayFilterAction);

        // Back is disabled only while the sema file and the ref file are both set and the analyzer
        // command list is non-empty. In that case leaving happens through startProcessAndWait
        // navigating back. The boolean binding is re-evaluated when analyzerCommandsProperty
        // changes.
        BackAction backAction = new BackAction(navigatorProperty().get(), true);
        backAction.disabledProperty().bind(getDataModel().semaFileProperty().isNotNull()
                .and(getDataModel().refFileProperty().isNotNull())
                .and(Bindings.createBooleanBinding(() -> hasAnalyzerCommands(), getDataModel().analyzerCommandsProperty())));
        activityActions.add(backAction);

        RejectRecordingAction<SemaExerciseEcgModel> rejectAction = new RejectRecordingAction<>(dataModel, navigator);
        register(rejectAction);
        activityActions.add(rejectAction);

        // Export fills an ErgoSpirometryData object from the model through the model's own fill
        // method.
        ManualExportAnalyzerAction<ErgoSpirometryData> manualExportAction = new ManualExportAnalyzerAction<>(dataModel, dataModel::fillErgoSpirometryDataWithModel);
        register(manualExportAction);
        activityActions.add(manualExportAction);

        // The converter is looked up and the model converted on each call, so every print or PDF
        // reflects the model as it is at that moment; all four report actions share this supplier.
        Supplier<IReportDataModel> printModelSupplier = () -> {
            ExerciseEcgReportModelConverter converter = ServiceLookup.lookup(ExerciseEcgReportModelConverter.class);
            return converter.convert(dataModel);
        };

        // The direct and select variants share the same supplier, lead config and event selection.
        // The PDF actions also get the StorePdfReportService instance handed to the continuous
        // rhythm view.
        CreatePdfAction directPdfAction = CreatePdfAction.createDirectAction(ERecordingType.ErgoSpirometry, printModelSupplier, pdfService);
        bindWhenDisplayed(directPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        bindContentWhenDisplayed(directPdfAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
        register(directPdfAction);
        activityActions.add(directPdfAction);

        CreatePdfAction selectPdfAction = CreatePdfAction.createSelectAction(ERecordingType.ErgoSpirometry, printModelSupplier, pdfService);
        bindWhenDisplayed(selectPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        bindContentWhenDisplayed(selectPdfAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
        register(selectPdfAction);
        activityActions.add(selectPdfAction);

        // Print actions take no PDF service, unlike the PDF actions above.
        PrintAction directPrintAction = PrintAction.createDirectAction(ERecordingType.ErgoSpirometry, printModelSupplier);
        bindWhenDisplayed(directPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        bindContentWhenDisplayed(directPrintAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
        register(directPrintAction);
        activityActions.add(directPrintAction);

        PrintAction selectPrintAction = PrintAction.createSelectAction(ERecordingType.ErgoSpirometry, printModelSupplier);
        bindWhenDisplayed(selectPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        bindContentWhenDisplayed(selectPrintAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
        register(selectPrintAction);
        activityActions.add(selectPrintAction);

        // The model is passed twice, filling two separate constructor roles, alongside the shared
        // updater and navigation handler.
        SaveAndNextRecordingAction<SemaExerciseEcgModel> saveNextAction = new SaveAndNextRecordingAction<>(navigator, dataModel, dataModel, support, navigationSupport);
        register(saveNextAction);
        activityActions.add(saveNextAction);

        // Receives the full list of actions added above, and its bar layouts follow the same
        // settings this activity exposes.
        printAccelerator = new PrintAcceleratorHandler(activityActions);
        bindWhenDisplayed(printAccelerator.activityBarConfigProperty(), getActivityBarLayoutSetting());
        bindWhenDisplayed(printAccelerator.navigationBarConfigProperty(), getNavigationBarLayoutSetting());

        // Both accelerators call handle with a null event, since no UI event exists for a key
        // shortcut.
        getAccelerators().put(UpdateRecordingAction.KEY_COMBINATION, () -> updateRecordingAction.handle(null));
        getAccelerators().put(PrintAcceleratorHandler.KEY_COMBINATION, () -> printAccelerator.handle(null));
    }

    @Override
    public void onResume() {
        try {
            // Everything sits inside try so the view-recording audit message is written even if
            // loading settings throws.
            super.onResume();

            // Templates are reloaded on every resume, so edits to interpretation settings take
            // effect without recreating the activity.
            templates.setAll(InterpretationSettings.getTemplatesByRecordingType(ERecordingType.ErgoSpirometry));

            displayFilterAction.getAvailableFilters().setAll(ExerciseDisplayFilterSettings.DISPLAY_FILTERS);
            // Setting the model's filter also updates the action through the bidirectional binding
            // made in onCreate.
            getDataModel().displayFilterProperty().set(ExerciseDisplayFilterSettings.DISPLAY_FILTER.get());

            getDataModel().rhythmAmplitudeProperty().set(ExerciseScaleSettings.RHYTHM_AMPLITUDE.get());
            getDataModel().rhythmSpeedProperty().set(ExerciseScaleSettings.RHYTHM_SPEED.get());
            getDataModel().averageAmplitudeProperty().set(ExerciseScaleSettings.AVERAGE_AMPLITUDE.get());
            getDataModel().averageSpeedProperty().set(ExerciseScaleSettings.AVERAGE_SPEED.get());
            getDataModel().continuousAmplitudeProperty().set(ExerciseScaleSettings.CONTINUOUS_AMPLITUDE.get());
            getDataModel().continuousSpeedProperty().set(ExerciseScaleSettings.CONTINUOUS_SPEED.get());
            // The step model reuses the same average amplitude and speed settings as the main
            // average views.
            getDataModel().getStepModel().averageAmplitudeProperty().set(ExerciseScaleSettings.AVERAGE_AMPLITUDE.get());
            getDataModel().getStepModel().averageSpeedProperty().set(ExerciseScaleSettings.AVERAGE_SPEED.get());

            getDataModel().hrXbpUnitProperty().set(ExerciseGeneralSettings.HR_X_BP_UNIT.get());

            // Default and selected event types are both reset to the configured types, so an event
            // selection made earlier is replaced on each resume.
            getDataModel().getDefaultEventTypes().setAll(ExerciseEventSettings.EVENT_TYPES.get().getEnumTypes());
            getDataModel().getSelectedEventTypes().setAll(ExerciseEventSettings.EVENT_TYPES.get().getEnumTypes());

            // Rhythm leads are resolved from the configured rhythm settings against the
            // recording's current lead config and the configured lead order.
            getDataModel().rhythmLead1Property().set(EcgGeneralSettings.RHYTHM1_SETTING.get().getSignalForLeadConfig(getDataModel().leadconfigProperty().get(), EcgGeneralSettings.LEAD_ORDER.get()));
            getDataModel().rhythmLead2Property().set(EcgGeneralSettings.RHYTHM2_SETTING.get().getSignalForLeadConfig(getDataModel().leadconfigProperty().get(), EcgGeneralSettings.LEAD_ORDER.get()));

            // With a non-empty command list, the external analyzer is scheduled with zero delay on
            // the TaskScheduler, so the blocking wait in startProcessAndWait runs off the calling
            // thread.
            List<String> commands = getDataModel().analyzerCommandsProperty().get();
            if (!commands.isEmpty()){
                processChecker = TaskScheduler.getInstance().schedule(this::startProcessAndWait, 0, TimeUnit.SECONDS);
            }

        } finally {
            // Writes the audit message on every resume, whether or not an exception occurred
            // above.
            writeViewRecordingAuditMessage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // cancel(true) interrupts the task if it is still waiting on the external process;
        // cancelling a run that has already finished has no effect.
        if (processChecker != null) {
            processChecker.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The lock taken here is released only in onStop.
        RecordingLockSupport.lockRecording(getDataModel());
        RecordingReadSupport.markRecordingAsRead(getDataModel());
        RecordingRejectedDialog.showRejectDialogIfNeeded(getDataModel().recordingStateProperty().get());
    }

    @Override
    public boolean onStop() {
        // If the superclass refuses to stop, this returns false before unlocking, so the recording
        // stays locked.
        if (!super.onStop()) {
            return false;
        }
        RecordingLockSupport.unlockRecording(getDataModel());
        return true;
    }

    @Override
    public void saveChanges() {
        // Builds a fresh updater from the model currently in the property rather than reusing the
        // instance created in onCreate.
        ErgoSpirometryUpdater support = new ErgoSpirometryUpdater(dataModelProperty().get());
        support.updateRecording();
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return ErgoSpirometryAnalyzeLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return ErgoSpirometryAnalyzeLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    /**
     * The type bound requires a view that is both an ActivityView and an
     * IInterpretationEditorView, so it can hold templates and text blocks and also be added to
     * activityViews.
     */
    private <T extends ActivityView & IInterpretationEditorView> void addInterpretationView(T view) {
        bindContentWhenDisplayed(view.getTemplates(), templates);
        bindContentWhenDisplayed(view.getTextBlocks(), textblockProvider.getTextBlocks());

        activityViews.add(view);
    }

    /**
     * Builds a temporary patient, visit and recording chain filled from the model. Only the
     * recording is passed to the factory, but it is linked to its visit and patient first.
     */
    private void writeViewRecordingAuditMessage() {
        Recording recording = new Recording();
        getDataModel().fillRecordingDataWithModel(recording);

        Visit visit = new Visit();
        getDataModel().fillVisitDataWithModel(visit);
        visit.addRecording(recording);

        Patient patient = new Patient();
        getDataModel().fillPatientDataWithModel(patient);
        patient.addVisit(visit);

        IAuditMessageService auditMessageService = SemaFTServiceLocator.getService(IAuditMessageService.class);
        auditMessageService.storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createViewRecordingAuditMessage(recording));
    }

    /**
     * Runs on the scheduler thread. The first command is the executable and the rest are its
     * arguments, so ["tool", "-x", "f"] gives executable tool and parameters {"-x", "f"}.
     */
    private void startProcessAndWait() {
        List<String> commands = getDataModel().analyzerCommandsProperty().get();
        try {
            if (commands.isEmpty()) {
                // The command list is read again here, so an empty list at run time is reported
                // through the same error path as a failed start.
                throw new IOException("Command list cannot be empty");
            }

            final Path executable = Paths.get(commands.get(0));
            final String[] parameters;
            if (commands.size() > 1) {
                // For a list of size 3, subList(1, 3) holds two items and fills an array of length
                // 2.
                parameters = commands.subList(1, commands.size()).toArray(new String[commands.size() - 1]);
            }
            else {
                parameters = new String[0];
            }
            // Blocks until the external process exits; navigation back is then posted to the
            // JavaFX thread.
            ProcessUtils.forkAndWait(executable, parameters);
            Platform.runLater(() -> getNavigator().navigateBack());
        } catch (IOException ex) {
            // Once the activity is stopped, no error dialog is shown and it does not navigate
            // back.
            if (getActivityState() == EActivityState.STOPPED) {
                // the activity has already been stopped, nothing to report
                return;
            }

            // The dialog, the logging and the back navigation all run on the JavaFX thread; each
            // command is logged with its index before the exception.
            Platform.runLater(() -> {
                Dialogs.showError(
                        I18N.translate(ErgoSpirometryAnalyzeActivity.class,
                            "ErgoSpirometryAnalyzeActivity.StartAnalyzerFailed.Title"),
                        I18N.translate(ErgoSpirometryAnalyzeActivity.class,
                            "ErgoSpirometryAnalyzeActivity.StartAnalyzerFailed.Text"), "StartExternalAnalyzerFailedDialog");

                LOG.error("Error starting external application. Command was:");
                for (int idx = 0; idx < commands.size(); idx++) {
                    LOG.error("[{}] {}", idx, commands.get(idx));
                }
                LOG.error("Exception:", ex);
                getNavigator().navigateBack();
            });

        }
    }

    /**
     * Feeds the back-action binding; an empty list keeps Back enabled.
     */
    private boolean hasAnalyzerCommands() {
        return !getDataModel().analyzerCommandsProperty().get().isEmpty();
    }

}
