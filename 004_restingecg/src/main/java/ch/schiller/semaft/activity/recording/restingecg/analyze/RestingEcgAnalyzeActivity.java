/*
 * Builds the resting ECG analysis screen for one recording around a shared SemaRestingEcgModel:
 * onCreate assembles the interpretation views, the PDF and detail views, and the actions (back,
 * reject, export, save-and-next, update, display filter, PDF, print, visual compare). onResume
 * pushes display filter, scale and rhythm-lead settings into the model, starts loading comparison
 * recordings when licensed, and writes a view audit message in every case; onPause cancels the
 * background work started meanwhile. onStart locks the recording and marks it read, and onStop
 * unlocks it only when the superclass allows stopping. Reinterpretation runs a RecgRemeasureTask
 * in the background, tracked through the remeasureTask property so that only one runs at a time,
 * and copies its results into the model when it ends.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.recg.RecgRemeasureTask;
import ch.schiller.recording.recg.VectorUtils;
import ch.schiller.recording.recg.report.RestingEcgReportModelConverter;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.recording.recg.ui.ReinterpretationInfo;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare.VisualCompareAction;
import ch.schiller.semaft.activity.recording.restingecg.review.AverageMxNPlus2View;
import ch.schiller.semaft.activity.recording.restingecg.review.MeasurementsView;
import ch.schiller.semaft.activity.recording.restingecg.review.RemeasureView;
import ch.schiller.semaft.activity.recording.restingecg.review.RhythmMxNView;
import ch.schiller.semaft.activity.recording.restingecg.review.SequenceMxNPlus2View;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.LoadCompareRecordingService;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.recording.RecgTextBlockProvider;
import ch.schiller.semaft.recording.acquire.DisplayFilterAction;
import ch.schiller.semaft.recording.analyze.ManualExportAnalyzerAction;
import ch.schiller.semaft.recording.analyze.PrintAcceleratorHandler;
import ch.schiller.semaft.recording.analyze.RecordingLockSupport;
import ch.schiller.semaft.recording.analyze.RecordingReadSupport;
import ch.schiller.semaft.recording.analyze.RecordingRejectedDialog;
import ch.schiller.semaft.recording.analyze.RecordingSelectionHandler;
import ch.schiller.semaft.recording.analyze.RecordingUpdater;
import ch.schiller.semaft.recording.analyze.RejectRecordingAction;
import ch.schiller.semaft.recording.analyze.SaveAndNextRecordingAction;
import ch.schiller.semaft.recording.analyze.UpdateRecordingAction;
import ch.schiller.semaft.recording.analyze.pdf.PdfView;
import ch.schiller.semaft.recording.analyze.report.CreatePdfAction;
import ch.schiller.semaft.recording.analyze.report.PrintAction;
import ch.schiller.semaft.recording.review.ERhythmMxNViewLayout;
import ch.schiller.semaft.recording.review.RecordingDetailReviewView;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.ecg.RestingAndRhythmEcgDisplayFilterSettings;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.restingecg.RestingEcgScaleSettings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.utils.InterpretationUtils;

import java.util.function.Supplier;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This AnalyzeActivity is use to show all the interpretations as well as the MxN-View. The
 * MxN-View can also be rendered as a PDF
 *
 */
public class RestingEcgAnalyzeActivity extends DirtyActivity<SemaRestingEcgModel> {

    private static final Logger LOG = LoggerFactory.getLogger(RestingEcgAnalyzeActivity.class);

    /**
     * Loads the recordings offered for visual comparison; its inputs are set in onResume, and the
     * handlers from onCreate write its result into the model's compare recordings list.
     */
    private final LoadCompareRecordingService loadCompareRecordingService;

    /**
     * Holds the running remeasure task, or null when none runs. A non-null value makes
     * reinterpretate return at once, and onPause cancels it; the same property is handed to
     * UpdateRestingEcgAction.
     */
    private final ObjectProperty<RecgRemeasureTask> remeasureTask;

    /**
     * Resting ECG interpretation templates, refilled on each resume and content-bound into every
     * view added through addInterpretationView.
     */
    private final ObservableList<InterpretationTemplate> templates;

    /**
     * Gets its measurements and custom acronyms from the model and settings in onCreate; its text
     * blocks are passed on to each interpretation view.
     */
    private final RecgTextBlockProvider textblockProvider;

    /**
     * Created in onCreate. While a reinterpretation runs, its text is bound to the task's message,
     * and afterwards it gets its original display name back; the update accelerator also calls it.
     */
    private UpdateRestingEcgAction updateRecordingAction;
    
    /**
     * Created in onCreate; its list of available filters is refilled on every resume.
     */
    private DisplayFilterAction displayFilterAction;

    /**
     * Shown in the application header only between resume and pause, and only with the ETM
     * interpretation license and automatic interpretation turned on.
     */
    private ReinterpretationInfo reinterpretationInfo;

    /**
     * Built from activityActions after every action has been added to that list in onCreate.
     */
    private PrintAcceleratorHandler printAccelerator;

    /**
     * Create Resting ECG analyze activity
     */
    public RestingEcgAnalyzeActivity() {
        super(ESchillerIcon.RESTING_ECG.createIconLabel(), EAnalyzeRecordingActivities.AnalyzeRestingEcg);

        loadCompareRecordingService = new LoadCompareRecordingService();

        // Starts as null, meaning no remeasure is running.
        remeasureTask = new SimpleObjectProperty<>(null);

        templates = FXCollections.observableArrayList();

        textblockProvider = new RecgTextBlockProvider();
    }

    /**
     * Wires all views and actions once. The same data model and navigator are shared by all of
     * them, so a change one view makes to the model is seen by the others.
     */
    @SuppressWarnings("all")
    @Override
    public void onCreate(final SemaRestingEcgModel dataModel, final Navigator navigator) {
        super.onCreate(dataModel, navigator);

        // recording info
        final RestingEcgUpdater updater = new RestingEcgUpdater(dataModel);
        // A single updater is shared by the selection handler, save-and-next and update actions,
        // so they all write the recording the same way.
        final RecordingSelectionHandler<SemaRestingEcgModel> selectionHandler = new RecordingSelectionHandler<>(
                dataModel, navigator, updater);

        final RestingEcgRecordingInfo recordingInfo = new RestingEcgRecordingInfo(dataModel, selectionHandler);

        // The recording info menu is enabled only while the recording selector setting is true.
        bindWhenDisplayed(recordingInfo.menuEnabledProperty(),
                RecordingSelectorSettings.ENABLED.isEqualTo(Boolean.TRUE));
        register(recordingInfo);

        infoNode.set(recordingInfo);

        // textblock provider binding
        bindWhenDisplayed(textblockProvider.measurementsProperty(), getDataModel().measurementsProperty());
        bindContentWhenDisplayed(textblockProvider.getCustomAcronyms(),
                InterpretationSettings.CUSTOM_RESTING_ECG_ACRONYMS.getItemsProperty());

        // The three rhythm views differ only in id, icon and layout (one column, two columns,
        // page); each is given RemeasureView as its second view id.
        addInterpretationView(new RhythmMxNView(navigator, ERestingEcgAnalyzeViews.Rhythm1xNView,
                ERestingEcgAnalyzeViews.RemeasureView, ESchillerIcon.ECG_1
                .createIconLabel(), dataModel, ERhythmMxNViewLayout.OneColumnLayout));

        addInterpretationView(new RhythmMxNView(navigator, ERestingEcgAnalyzeViews.Rhythm2xNView,
                ERestingEcgAnalyzeViews.RemeasureView, ESchillerIcon.ECG_2
                .createIconLabel(), dataModel, ERhythmMxNViewLayout.TwoColumnLayout));

        addInterpretationView(new RhythmMxNView(navigator, ERestingEcgAnalyzeViews.Rhythm1x2PView,
                ERestingEcgAnalyzeViews.RemeasureView, ESchillerIcon.ECG_1P
                .createIconLabel(), dataModel, ERhythmMxNViewLayout.PageLayout));

        addInterpretationView(new AverageMxNPlus2View(navigator, ERestingEcgAnalyzeViews.AverageMxNPlus2View,
                ERestingEcgAnalyzeViews.RemeasureView, dataModel));
        addInterpretationView(new SequenceMxNPlus2View(navigator, ERestingEcgAnalyzeViews.RhythmMxNPlus2View,
                ERestingEcgAnalyzeViews.RemeasureView, dataModel));

        addInterpretationView(new RemeasureView(navigator, ERestingEcgAnalyzeViews.RemeasureView, dataModel));
        addInterpretationView(new MeasurementsView(navigator, ERestingEcgAnalyzeViews.MeasurementsView,
                ERestingEcgAnalyzeViews.RemeasureView, dataModel));

        // isVectorEcgDisabled is evaluated again whenever the lead configuration, the average
        // sample data or the VectorEcgCalculation license option changes.
        final VectorEcgView vectorEcgView = new VectorEcgView(navigator, dataModel);
        bindWhenStarted(
                vectorEcgView.disableProperty(),
                Bindings.createBooleanBinding(this::isVectorEcgDisabled, getDataModel().leadconfigProperty(),
                        getDataModel().averageSampleDataProperty(), ServiceLookup.lookup(ILicenseService.class)
                                .optionProperty(EOption.VectorEcgCalculation)));

        addInterpretationView(vectorEcgView);

        final EtmSportView etmSportview = new EtmSportView(navigator, ERestingEcgAnalyzeViews.EtmSportView,
                ERestingEcgAnalyzeViews.EtmSportView, dataModel);
        // The view stays disabled unless the algorithm is Athlete or Athlete2017; with Athlete,
        // the first isNotEqualTo is false, so the and() yields false and the view is enabled.
        bindWhenStarted(
                etmSportview.disableProperty(),
                dataModel.interpretationAlgorithmProperty().isNotEqualTo(EInterpretationAlgorithm.Athlete)
                        .and(dataModel.interpretationAlgorithmProperty().isNotEqualTo(EInterpretationAlgorithm.Athlete2017)));
        addInterpretationView(etmSportview);

        final PdfView<SemaRestingEcgModel> pdfView = new PdfView<>(ERestingEcgAnalyzeViews.PdfView, navigator,
                dataModel);
        // The PDF view is disabled while the model has no PDF. It is added directly and not
        // through addInterpretationView, so it gets no templates, text blocks or reinterpretation
        // handler.
        bindWhenStarted(pdfView.disableProperty(), dataModel.hasNoPdfBinding());
        activityViews.add(pdfView);

        // The detail review view is added directly as well, outside the interpretation view
        // wiring.
        activityViews.add(new RecordingDetailReviewView(navigator, ERestingEcgAnalyzeViews.RecordingDetailView,
                dataModel, true));

        activityActions.add(new BackAction(navigatorProperty().get(), true));

        // Registered and listed like the other actions, so it appears in the activity bar with the
        // same data model and navigator.
        final RejectRecordingAction<SemaRestingEcgModel> rejectAction = new RejectRecordingAction<>(dataModel,
                navigator);
        register(rejectAction);
        activityActions.add(rejectAction);

        // manual export
        final ManualExportAnalyzerAction<RestingEcgData> manualExportAction = new ManualExportAnalyzerAction<>(
                dataModel, dataModel::fillRestingEcgDataWithModel);
        register(manualExportAction);
        activityActions.add(manualExportAction);

        final SaveAndNextAction saveAndNextAction = new SaveAndNextAction(navigator, dataModel, updater, selectionHandler);
        register(saveAndNextAction);
        activityActions.add(saveAndNextAction);

        // Gets the shared remeasureTask property, the same one reinterpretate sets and clears.
        updateRecordingAction = new UpdateRestingEcgAction(navigator, updater, dataModel, remeasureTask);
        register(updateRecordingAction);
        activityActions.add(updateRecordingAction);

        displayFilterAction = new DisplayFilterAction();
        // Filtering flows one way from the model, while the selected filter is bound in both
        // directions, so a choice in the action reaches the model and the value set on resume
        // reaches the action.
        bindWhenDisplayed(displayFilterAction.filteringProperty(), getDataModel().filteringProperty());
        bindBidirectionalWhenDisplayed(displayFilterAction.displayFilterProperty(), getDataModel().displayFilterProperty());
        activityActions.add(displayFilterAction);

        // The model is converted on every call, so each PDF or print action uses the model's state
        // at the moment it runs rather than at creation.
        final Supplier<IReportDataModel> printModelSupplier = () -> ServiceLookup.lookup(
                RestingEcgReportModelConverter.class).convert(dataModel);

        // Create Pdf Action
        final StorePdfReportService pdfService = new StorePdfReportService();

        // Direct and select PDF actions share one store service; each gets the current lead
        // configuration.
        final CreatePdfAction directPdfAction = CreatePdfAction.createDirectAction(
                ERecordingType.RestingECG, printModelSupplier, pdfService);
        activityActions.add(directPdfAction);
        bindWhenDisplayed(directPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        register(directPdfAction);

        final CreatePdfAction selectPdfAction = CreatePdfAction.createSelectAction(
                ERecordingType.RestingECG, printModelSupplier, pdfService);
        activityActions.add(selectPdfAction);
        bindWhenDisplayed(selectPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        register(selectPdfAction);

        // Print Action
        final PrintAction directPrintAction = PrintAction.createDirectAction(
                ERecordingType.RestingECG, printModelSupplier);
        activityActions.add(directPrintAction);
        bindWhenDisplayed(directPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        register(directPrintAction);

        final PrintAction selectPrintAction = PrintAction.createSelectAction(ERecordingType.RestingECG,
                printModelSupplier);
        activityActions.add(selectPrintAction);
        bindWhenDisplayed(selectPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        register(selectPrintAction);

        // Created in every case but listed only with the VisualComparison license; while the
        // compare list is empty it is disabled.
        final VisualCompareAction visualCompareAction = new VisualCompareAction(navigator);

        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.VisualComparison)) {
            bindWhenDisplayed(visualCompareAction.disabledProperty(), Bindings.isEmpty(dataModel.getCompareRecordings()));

            activityActions.add(visualCompareAction);
        }

        reinterpretationInfo = new ReinterpretationInfo(dataModel);

        // register accelerators
        printAccelerator = new PrintAcceleratorHandler(activityActions);
        // The accelerator follows the activity bar and navigation bar layout settings, the same
        // ones returned by the two getters below.
        bindWhenDisplayed(printAccelerator.activityBarConfigProperty(), getActivityBarLayoutSetting());
        bindWhenDisplayed(printAccelerator.navigationBarConfigProperty(), getNavigationBarLayoutSetting());

        // A successful load replaces the compare list. A failed load is logged with the patient,
        // recording and start time and clears the list, as does a cancelled one, so the list is
        // left empty rather than keeping a previous recording's entries.
        loadCompareRecordingService.setOnSucceeded(event -> dataModel.getCompareRecordings().setAll(
                loadCompareRecordingService.getValue()));
        loadCompareRecordingService
                .setOnFailed(event -> {
                    LOG.error(
                            "Error loading compare recordings for patientUUID: {},recording UUID: {},recording start time: {}",
                            dataModel.patientUUIDProperty().get(), dataModel.recordingUUIDProperty().get(),
                            dataModel.recordingStartTimeProperty().get(), loadCompareRecordingService.getException());
                    dataModel.getCompareRecordings().clear();
                });
        loadCompareRecordingService.setOnCancelled(event -> dataModel.getCompareRecordings().clear());

        // Both accelerators call handle with a null event, the same path as a click without event
        // data.
        getAccelerators().put(UpdateRecordingAction.KEY_COMBINATION, () -> updateRecordingAction.handle(null));
        getAccelerators().put(PrintAcceleratorHandler.KEY_COMBINATION, () -> printAccelerator.handle(null));
    }

    /**
     * The try/finally makes sure the view audit message is written even when applying settings or
     * starting the load throws.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();

            // Templates are reloaded on every resume, so edited settings show up on the next visit
            // to the screen.
            templates.setAll(InterpretationSettings
                    .getTemplatesByRecordingType(ERecordingType.RestingECG));

            // The available filters are refreshed first; then the model's filter is set from the
            // stored setting, and the bidirectional binding carries it to the action.
            displayFilterAction.getAvailableFilters().setAll(RestingAndRhythmEcgDisplayFilterSettings.DISPLAY_FILTERS);
            getDataModel().displayFilterProperty().set(
                    RestingAndRhythmEcgDisplayFilterSettings.DISPLAY_FILTER.get());
            
            // Rhythm and average amplitude and speed are reset from the scale settings on every
            // resume, replacing any change made during the last visit.
            getDataModel().rhythmAmplitudeProperty().set(RestingEcgScaleSettings.RHYTHM_AMPLITUDE.get());
            getDataModel().rhythmSpeedProperty().set(RestingEcgScaleSettings.RHYTHM_SPEED.get());

            getDataModel().averageAmplitudeProperty().set(RestingEcgScaleSettings.AVERAGE_AMPLITUDE.get());
            getDataModel().averageSpeedProperty().set(RestingEcgScaleSettings.AVERAGE_SPEED.get());

            // rhythm leads are taken from the settings for the current lead configuration
            getDataModel().rhythmLead1Property().set(
                    EcgGeneralSettings.RHYTHM1_SETTING.get().getSignalForLeadConfig(
                            getDataModel().leadconfigProperty().get(), EcgGeneralSettings.LEAD_ORDER.get()));
            // The second rhythm lead is resolved the same way as the first, from its own setting
            // and the current lead order.
            getDataModel().rhythmLead2Property().set(
                    EcgGeneralSettings.RHYTHM2_SETTING.get().getSignalForLeadConfig(
                            getDataModel().leadconfigProperty().get(), EcgGeneralSettings.LEAD_ORDER.get()));

            // onPause checks the same two conditions to remove the info node again.
            if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ETMInterpretation)
                    && InterpretationSettings.USE_AUTOMATIC_INTERPRETATION.get()) {
                reinterpretationInfo.onResume();
                ServiceLookup.lookup(IApplicationWindow.class).getHeader().addInfoNode(reinterpretationInfo);
            }

            // The current patient, recording and start time are copied into the service before
            // restart, so the load follows the recording shown now.
            if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.VisualComparison)) {
                loadCompareRecordingService.patientUUIDProperty().set(
                        getDataModel().patientUUIDProperty().get());
                loadCompareRecordingService.recordingUUIDProperty().set(
                        getDataModel().recordingUUIDProperty().get());
                loadCompareRecordingService.recordingStartTimeProperty().set(
                        getDataModel().recordingStartTimeProperty().get());
                loadCompareRecordingService.restart();
            }
        } finally {
            writeViewRecordingAuditMessage();
        }
    }

    /**
     * Cancels everything started during resume or by a reinterpretation, so nothing keeps updating
     * the model while the screen is not shown.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The text must be unbound before it is set, since JavaFX does not allow setting a bound
        // property; clearing the task lets the next reinterpretation start.
        if (remeasureTask.get() != null) {
            remeasureTask.get().cancel();
            remeasureTask.set(null);
            updateRecordingAction.textProperty().unbind();
            updateRecordingAction.textProperty().set(updateRecordingAction.getOriginalDisplayName());
        }

        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ETMInterpretation)
                && InterpretationSettings.USE_AUTOMATIC_INTERPRETATION.get()) {
            reinterpretationInfo.onPause();
            ServiceLookup.lookup(IApplicationWindow.class).getHeader().removeInfoNode(reinterpretationInfo);
        }

        // The cancelled handler set in onCreate then clears the compare list.
        loadCompareRecordingService.cancel();
    }

    /**
     * The lock is taken after super.onStart; the reject dialog is shown depending on the
     * recording's current state.
     */
    @Override
    public void onStart() {
        super.onStart();
        // lock and mark as read, when activity is started
        RecordingLockSupport.lockRecording(getDataModel());
        RecordingReadSupport.markRecordingAsRead(getDataModel());

        RecordingRejectedDialog.showRejectDialogIfNeeded(getDataModel().recordingStateProperty().get());
    }

    /**
     * When the superclass refuses to stop, this returns false before unlocking, so the recording
     * stays locked.
     */
    @Override
    public boolean onStop() {
        if (!super.onStop()) {
            return false;
        }

        RecordingLockSupport.unlockRecording(getDataModel());

        return true;
    }

    /**
     * Creates a new updater from the current model on each call and writes the recording.
     */
    public void saveChanges() {
        final RestingEcgUpdater updater = new RestingEcgUpdater(dataModelProperty().get());
        updater.updateRecording();
    }

    /**
     * @return Layout config setting for the activity bar
     */
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        // Also bound into the print accelerator in onCreate.
        return RestingEcgAnalyzeLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    /**
     * @return Layout config setting for the navigation bar
     */
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return RestingEcgAnalyzeLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    /**
     * Add the given interpretation view and bind all properties
     *
     * @param view the view to add
     * @param <T>  the type of the view
     */
    private <T extends ActivityView & IInterpretationEditorView> void addInterpretationView(final T view) {
        // The handler ignores the event and starts reinterpretation of the current recording.
        view.setReinterpretationHandler(e -> reinterpretate());
        bindContentWhenDisplayed(view.getTemplates(), templates);
        bindContentWhenDisplayed(view.getTextBlocks(), textblockProvider.getTextBlocks());
        // Reinterpretation stays disabled unless the model recommends it.
        bindWhenDisplayed(view.reinterpretationDisabledProperty(), getDataModel().isReinterpretationRecommended()
                .not());

        activityViews.add(view);
    }

    /**
     * Reinterpretate the current recording
     */
    private void reinterpretate() {
        // Guard that allows only one remeasure at a time; later requests are dropped while one
        // runs.
        if (remeasureTask.get() != null) {
            return;
        }

        final IRestingEcgModel model = getDataModel();

        // The automatic interpretation setting is read once, when the task is created.
        final RecgRemeasureTask recgRemeasureTask = new RecgRemeasureTask(model,
                InterpretationSettings.USE_AUTOMATIC_INTERPRETATION.get());
        remeasureTask.set(recgRemeasureTask);
        // While the task runs, the update action's label shows the task's progress message.
        updateRecordingAction.textProperty().bind(recgRemeasureTask.messageProperty());
        // On failure the error is logged and remeasureDone still runs, so the label is restored
        // and the task slot freed.
        recgRemeasureTask.setOnFailed(event -> {
            LOG.error("Remeasuring failed: ", recgRemeasureTask.getException());
            remeasureDone(recgRemeasureTask);
        });
        recgRemeasureTask.setOnSucceeded(event -> remeasureDone(recgRemeasureTask));

        // Runs on the scheduler's sequential queue, not on the UI thread.
        TaskScheduler.getInstance().submitSequentialTask(recgRemeasureTask);
    }

    /**
     * This method is called when the remeasure task is done
     */
    private void remeasureDone(final RecgRemeasureTask recgMeasureTask) {
        // Copies the task's average data, measurements and age into the model, and adds the new
        // interpretation only when it brings something new.
        try {
            // Unbind first; setting the label while it is still bound to the task message would
            // throw.
            updateRecordingAction.textProperty().unbind();
            updateRecordingAction.textProperty().set(updateRecordingAction.getOriginalDisplayName());
            final Interpretation newInterpretation = recgMeasureTask.getInterpretation();
            final Interpretation oldInterpretation = getDataModel().latestInterpretationProperty().get();
            getDataModel().averageSampleDataProperty().set(recgMeasureTask.getAverageData());
            getDataModel().measurementsProperty().set(recgMeasureTask.getMeasurements());
            // This reads the age from the finished task passed as the parameter.
            getDataModel().ageProperty().set(recgMeasureTask.getAge());
            // Adds the interpretation only when it is non-null and its acronyms differ from the
            // latest one; a result with the same acronym set adds no duplicate entry.
            if (newInterpretation != null && !InterpretationUtils.hasSameAcronyms(oldInterpretation, newInterpretation)) {
                getDataModel().addInterpretation(newInterpretation);
            }
        } finally {
            // Runs even when copying the results throws, so the reasons are cleared and a later
            // reinterpretation is not blocked by a stale task.
            getDataModel().getReinterpretationReasons().clear();
            remeasureTask.set(null);
        }
    }

    /**
     * @return <code>true</code> if the vectorECG calculation is disabled
     */
    private boolean isVectorEcgDisabled() {
        // Disabled when the lead configuration or average data is null. Lead configurations with
        // XYZ signals are enabled without a license; otherwise a missing license disables the
        // view. With a license, it is enabled only if the average data holds every signal the
        // transformation needs.
        final ELeadConfiguration leadConfiguration = getDataModel().leadconfigProperty().get();
        final boolean hasLicense = ServiceLookup.lookup(ILicenseService.class)
                .hasOption(EOption.VectorEcgCalculation);
        final IImmutableSampleList2D sampleData = getDataModel().averageSampleDataProperty().get();
        if (leadConfiguration != null && sampleData != null) {
            if (!leadConfiguration.getCorrespondingXyzSignals().isEmpty()) {
                //XYZ leads are sampled
                return false;
            } else if (!hasLicense) {
                //No Vector ECG Calc Option
                return true;
            } else {
                //not enough signals for vector ECG available in average curve
                return !sampleData.getMetaData().getSignalIds().containsAll(VectorUtils.getRequiredSignalsForTransformation());
            }
        }

        return true;
    }

    private void writeViewRecordingAuditMessage() {
        //create entity classes for audit
        final Recording recording = new Recording();
        getDataModel().fillRecordingDataWithModel(recording);
        final Visit visit = new Visit();
        getDataModel().fillVisitDataWithModel(visit);
        visit.addRecording(recording);
        final Patient patient = new Patient();
        getDataModel().fillPatientDataWithModel(patient);
        patient.addVisit(visit);

        //use service to create message and store with recording data
        final IAuditMessageService persistService = SemaFTServiceLocator
                .getService(IAuditMessageService.class);
        persistService.storeAuditMessage(ServiceLookup.lookup(
                AuditMessageFactory.class).createViewRecordingAuditMessage(recording));
    }

    /**
     * Save and next action for the analyze activity
     */
    private static class SaveAndNextAction extends SaveAndNextRecordingAction<SemaRestingEcgModel> {

        /**
         * Kept here because the disable binding needs the typed model.
         */
        private final SemaRestingEcgModel dataModel;

        private SaveAndNextAction(final Navigator navigator, final SemaRestingEcgModel model,
                final @Nullable RecordingUpdater updater,
                final RecordingSelectionHandler<SemaRestingEcgModel> recordingHandler) {
            super(navigator, model, model, updater, recordingHandler);

            dataModel = model;
        }

        /**
         * The binding is recomputed when automatic interpretation, the reinterpretation
         * recommendation, the related recordings list or the selector setting changes.
         */
        protected BooleanBinding createDisableBinding() {
            return Bindings.createBooleanBinding(this::isSaveNextDisabled,
                    dataModel.automaticInterpretationEnabledProperty(),
                    dataModel.isReinterpretationRecommended(),
                    dataModel.getRelatedRecordings(),
                    RecordingSelectorSettings.ENABLED);
        }

        /**
         * Disabled when automatic interpretation is on and reinterpretation is recommended, or
         * there are no related recordings, or the selector setting is on. For example, automatic
         * on, not recommended, one related recording and selector off gives false, so the action
         * is enabled. The non-short-circuit operators evaluate every term.
         */
        private boolean isSaveNextDisabled() {
            return (dataModel.automaticInterpretationEnabledProperty().get() & dataModel
                    .isReinterpretationRecommended().get())
                    | dataModel.getRelatedRecordings().isEmpty()
                    | RecordingSelectorSettings.ENABLED.get();
        }
    }

}
