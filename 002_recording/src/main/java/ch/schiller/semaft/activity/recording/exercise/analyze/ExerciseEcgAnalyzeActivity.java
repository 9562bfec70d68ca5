/*
 * Builds the exercise ECG analysis screen and keeps it in step with the data model and the user
 * settings. onCreate creates one updater and one selection handler and shares them between the
 * recording info panel, the update action and the save-and-next action. It then adds the views and
 * actions and binds their properties to the model and to settings. onResume pushes the current
 * scale, filter, event-type and rhythm-lead settings into the model, and writes a view audit
 * message even if one of those steps throws. onStart locks the recording, and onStop unlocks it
 * only when the superclass agrees to stop.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.leadconfig.DefaultLeadConfig;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.recording.exercise.report.ExerciseEcgReportModelConverter;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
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
import ch.schiller.semaft.settings.EventTypesSetting;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseDisplayFilterSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseEventSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseScaleSettings;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Implements the activity to display an exercise ECG recording.
 */
public class ExerciseEcgAnalyzeActivity extends DirtyActivity<SemaExerciseEcgModel> {

    /**
     * Its custom acronyms are bound to the exercise acronym setting in onCreate. Its text blocks
     * go to every view added through addInterpretationView.
     */
    private final RecgTextBlockProvider textblockProvider = new RecgTextBlockProvider();
    /**
     * One template list is shared by all interpretation views. onResume fills it with the exercise
     * ECG templates, and each view's template list is bound to it.
     */
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    /**
     * Action to select the signals to display.
     */
    private DisplayFilterAction displayFilterAction;
    /**
     * This is kept as a field so the accelerator lambda can reach it. It is built only after every
     * action has been added to activityActions.
     */
    private PrintAcceleratorHandler printAccelerator;

    public ExerciseEcgAnalyzeActivity() {
        // Passes the check glyph and the exercise ECG analyze activity key to the superclass.
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK), EAnalyzeRecordingActivities.AnalyzeExerciseEcg);
    }

    @Override
    public void onCreate(SemaExerciseEcgModel dataModel, Navigator navigator) {
        // The updater created below is the only one used by the selection handler, the update
        // action and the save-and-next action. saveChanges makes its own separate updater.
        super.onCreate(dataModel, navigator);
        ExerciseEcgUpdater updater = new ExerciseEcgUpdater(dataModel);
        RecordingSelectionHandler<SemaExerciseEcgModel> selectionHandler = new RecordingSelectionHandler<>(dataModel, navigator, updater);
        ExerciseEcgRecordingInfo recordingInfo = new ExerciseEcgRecordingInfo(dataModel, selectionHandler);
        // The recording selector menu is enabled only while the RecordingSelectorSettings.ENABLED
        // setting equals TRUE.
        bindWhenDisplayed(recordingInfo.menuEnabledProperty(), RecordingSelectorSettings.ENABLED.isEqualTo(Boolean.TRUE));
        infoNode.set(recordingInfo);
        register(recordingInfo);
        // One PDF service instance is shared by the continuous rhythm view and both PDF actions.
        var pdfService = new StorePdfReportService();

        bindContentWhenDisplayed(textblockProvider.getCustomAcronyms(), InterpretationSettings.CUSTOM_EXERCISE_ECG_ACRONYMS.getItemsProperty());
        // Views added through addInterpretationView also receive the shared templates and text
        // blocks. The PDF, ST table, ST trend and detail views further down are added directly and
        // get neither.
        addInterpretationView(new SummaryView(navigator, EExerciseEcgAnalyzeViews.Summary, dataModel));
        addInterpretationView(new RhythmView(navigator, EExerciseEcgAnalyzeViews.ContinuousRhythm, dataModel, pdfService));
        addInterpretationView(new RhythmMxNView(navigator, EExerciseEcgAnalyzeViews.Rhythm1xNView, ESchillerIcon.ECG_1.createIconLabel(), dataModel, ERhythmMxNViewLayout.OneColumnLayout));
        addInterpretationView(new RhythmMxNView(navigator, EExerciseEcgAnalyzeViews.Rhythm2xNView, ESchillerIcon.ECG_2.createIconLabel(), dataModel, ERhythmMxNViewLayout.TwoColumnLayout));
        addInterpretationView(new AverageMxNView(navigator, EExerciseEcgAnalyzeViews.Average1xNView, ESchillerIcon.ECG_A1.createIconLabel(), false, dataModel));
        addInterpretationView(new AverageMxNView(navigator, EExerciseEcgAnalyzeViews.Average2xNView, ESchillerIcon.ECG_A2.createIconLabel(), true, dataModel));
        addInterpretationView(new ExerciseEcgEventView(navigator, EExerciseEcgAnalyzeViews.EventView, dataModel));
        addInterpretationView(new StepMeasurementsView(navigator, EExerciseEcgAnalyzeViews.StepMeasurementsView, dataModel));
        addInterpretationView(new StepAverageMxNPlus2View(navigator, EExerciseEcgAnalyzeViews.StepAverageView, dataModel));
        addInterpretationView(new StepRhythmMxNView(navigator, EExerciseEcgAnalyzeViews.StepRhythm1xNView, ESchillerIcon.STEPVIEW_1.createIconLabel(), dataModel, 1));
        addInterpretationView(new StepRhythmMxNView(navigator, EExerciseEcgAnalyzeViews.StepRhythm2xNView, ESchillerIcon.STEPVIEW_2.createIconLabel(), dataModel, 2));
        addInterpretationView(new StepSequenceMxNPlus2View(navigator, EExerciseEcgAnalyzeViews.StepSequentialView, dataModel));
        // PDF view
        PdfView<SemaExerciseEcgModel> pdfView = new PdfView<>(EExerciseEcgAnalyzeViews.PdfView, navigator, dataModel);
        // The PDF view stays disabled while the model reports that it has no PDF.
        bindWhenDisplayed(pdfView.disableProperty(), dataModel.hasNoPdfBinding());
        activityViews.add(pdfView);
        activityViews.add(new STTableView(navigator, EExerciseEcgAnalyzeViews.STTableView, dataModel));
        activityViews.add(new STTrendView(navigator, EExerciseEcgAnalyzeViews.STTrendView, dataModel));
        activityViews.add(new RecordingDetailReviewView(navigator, EExerciseEcgAnalyzeViews.RecordingDetailView, dataModel, true));

        // The update action is registered, shown in the activity bar, and also triggered by the
        // update key combination set at the end of onCreate.
        UpdateExerciseEcgAction updateRecordingAction = new UpdateExerciseEcgAction(navigator, updater);
        register(updateRecordingAction);
        activityActions.add(updateRecordingAction);

        // This is stored in a field because onResume fills its available filters. That means
        // onCreate must have run before onResume.
        displayFilterAction = new DisplayFilterAction();
        bindWhenDisplayed(displayFilterAction.filteringProperty(), getDataModel().filteringProperty());
        // The binding is bidirectional, so a filter picked in the action reaches the model. The
        // filter that onResume writes into the model also shows up in the action.
        bindBidirectionalWhenDisplayed(displayFilterAction.displayFilterProperty(), getDataModel().displayFilterProperty());
        activityActions.add(displayFilterAction);

        activityActions.add(new BackAction(navigatorProperty().get(), true));
        RejectRecordingAction<SemaExerciseEcgModel> rejectAction = new RejectRecordingAction<>(dataModel, navigator);
        register(rejectAction);
        activityActions.add(rejectAction);

        // The export fills its ExerciseEcgData through the model's fillExerciseEcgDataWithModel
        // method.
        ManualExportAnalyzerAction<ExerciseEcgData> manualExportAction = new ManualExportAnalyzerAction<>(
                dataModel,
                dataModel::fillExerciseEcgDataWithModel);
        register(manualExportAction);
        activityActions.add(manualExportAction);

        // The conversion runs every time the supplier is called, looking up the converter anew
        // each time. Each PDF or print therefore reflects the model as it is at that moment, not
        // as it was in onCreate.
        Supplier<IReportDataModel> printModelSupplier = () -> ServiceLookup.lookup(ExerciseEcgReportModelConverter.class).convert(dataModel);
        // The direct and select PDF actions differ only in their factory method. Each gets its
        // lead configuration and selected event types from the model.
        CreatePdfAction directPdfAction = CreatePdfAction.createDirectAction(
                ERecordingType.ExerciseECG,
                printModelSupplier,
                pdfService);
        bindWhenDisplayed(directPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        bindContentWhenDisplayed(directPdfAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
        activityActions.add(directPdfAction);
        register(directPdfAction);

        CreatePdfAction selectPdfAction = CreatePdfAction.createSelectAction(
                ERecordingType.ExerciseECG,
                printModelSupplier,
                pdfService);
        bindWhenDisplayed(selectPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        bindContentWhenDisplayed(selectPdfAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
        activityActions.add(selectPdfAction);
        register(selectPdfAction);

        // The print actions follow the same pattern as the PDF actions but take no PDF service.
        PrintAction directPrintAction = PrintAction.createDirectAction(
                ERecordingType.ExerciseECG,
                printModelSupplier);
        bindWhenDisplayed(directPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        bindContentWhenDisplayed(directPrintAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
        activityActions.add(directPrintAction);
        register(directPrintAction);
        PrintAction selectPrintAction = PrintAction.createSelectAction(
                ERecordingType.ExerciseECG,
                printModelSupplier);
        bindWhenDisplayed(selectPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        bindContentWhenDisplayed(selectPrintAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
        activityActions.add(selectPrintAction);
        register(selectPrintAction);

        // The same dataModel is passed for both model parameters. The shared updater and selection
        // handler are reused here.
        SaveAndNextRecordingAction<SemaExerciseEcgModel> saveAndNextAction = new SaveAndNextRecordingAction<>(
                navigator, dataModel, dataModel,
                updater, selectionHandler);
        register(saveAndNextAction);
        activityActions.add(saveAndNextAction);

        // The handler receives the complete action list, so it must be created after the last
        // action is added. Its bar configurations follow the two layout settings.
        printAccelerator = new PrintAcceleratorHandler(activityActions);
        bindWhenDisplayed(printAccelerator.activityBarConfigProperty(), getActivityBarLayoutSetting());
        bindWhenDisplayed(printAccelerator.navigationBarConfigProperty(), getNavigationBarLayoutSetting());
        // Both shortcuts invoke their handlers with a null event.
        getAccelerators().put(
            UpdateRecordingAction.KEY_COMBINATION,
            () -> updateRecordingAction.handle(null));
        getAccelerators().put(
            PrintAcceleratorHandler.KEY_COMBINATION,
            () -> printAccelerator.handle(null));
    }

    @Override
    public void onResume() {
        // The finally block makes sure the view audit message is written even if applying a
        // setting below throws.
        try {
            super.onResume();
            // setAll replaces the contents, so resuming several times never duplicates templates.
            templates.setAll(InterpretationSettings.getTemplatesByRecordingType(ERecordingType.ExerciseECG));
            displayFilterAction.getAvailableFilters().setAll(ExerciseDisplayFilterSettings.DISPLAY_FILTERS);
            // Every resume resets the display filter to the stored setting, replacing any filter
            // chosen during an earlier visit.
            getDataModel().displayFilterProperty().set(ExerciseDisplayFilterSettings.DISPLAY_FILTER.get());
            getDataModel().rhythmAmplitudeProperty().set(ExerciseScaleSettings.RHYTHM_AMPLITUDE.get());
            getDataModel().rhythmSpeedProperty().set(ExerciseScaleSettings.RHYTHM_SPEED.get());
            getDataModel().averageAmplitudeProperty().set(ExerciseScaleSettings.AVERAGE_AMPLITUDE.get());
            getDataModel().averageSpeedProperty().set(ExerciseScaleSettings.AVERAGE_SPEED.get());
            getDataModel().continuousAmplitudeProperty().set(ExerciseScaleSettings.CONTINUOUS_AMPLITUDE.get());
            getDataModel().continuousSpeedProperty().set(ExerciseScaleSettings.CONTINUOUS_SPEED.get());
            // The step model receives the same average amplitude and speed as the main model.
            getDataModel().getStepModel().averageAmplitudeProperty().set(ExerciseScaleSettings.AVERAGE_AMPLITUDE.get());
            getDataModel().getStepModel().averageSpeedProperty().set(ExerciseScaleSettings.AVERAGE_SPEED.get());
            getDataModel().hrXbpUnitProperty().set(ExerciseGeneralSettings.HR_X_BP_UNIT.get());
            // Both the default and the selected event types are reset from the same setting. Any
            // selection made before this resume is therefore dropped.
            getDataModel().getDefaultEventTypes().setAll(EventTypesSetting.class.cast(ExerciseEventSettings.EVENT_TYPES.get()).getEnumTypes());
            getDataModel().getSelectedEventTypes().setAll(EventTypesSetting.class.cast(ExerciseEventSettings.EVENT_TYPES.get()).getEnumTypes());
            // Each rhythm lead is taken from its rhythm setting, resolved against the model's
            // current lead configuration and the lead order setting.
            getDataModel().rhythmLead1Property().set(DefaultLeadConfig.class.cast(EcgGeneralSettings.RHYTHM1_SETTING.get())
                    .getSignalForLeadConfig(getDataModel().leadconfigProperty().get(), EcgGeneralSettings.LEAD_ORDER.get()));
            getDataModel().rhythmLead2Property().set(DefaultLeadConfig.class.cast(EcgGeneralSettings.RHYTHM2_SETTING.get())
                    .getSignalForLeadConfig(getDataModel().leadconfigProperty().get(), EcgGeneralSettings.LEAD_ORDER.get()));
        } finally {
            writeViewRecordingAuditMessage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The recording is locked before it is marked as read. The lock is released only in
        // onStop.
        RecordingLockSupport.lockRecording(getDataModel());
        RecordingReadSupport.markRecordingAsRead(getDataModel());
        RecordingRejectedDialog.showRejectDialogIfNeeded(getDataModel().recordingStateProperty().get());
    }

    @Override
    public boolean onStop() {
        // When the superclass refuses to stop, this returns false without unlocking, so the
        // recording stays locked while the activity remains.
        if(!super.onStop()) {
            return false;
        }
        RecordingLockSupport.unlockRecording(getDataModel());
        return true;
    }

    @Override
    public void saveChanges() {
        // A new updater is built on whatever model the property holds at save time.
        new ExerciseEcgUpdater(dataModelProperty().get()).updateRecording();
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return ExerciseEcgAnalyzeLayoutSettings.ACTIVITYBAR_LAYOUT;
    }
    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return ExerciseEcgAnalyzeLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    /**
     * The bound accepts only views that are both activity views and interpretation editor views.
     */
    private <T extends ActivityView & IInterpretationEditorView> void addInterpretationView(T view) {
        bindContentWhenDisplayed(view.getTemplates(), templates);
        bindContentWhenDisplayed(view.getTextBlocks(), textblockProvider.getTextBlocks());
        activityViews.add(view);
    }

    /**
     * Writes the audit message for viewing a recording.
     */
    private void writeViewRecordingAuditMessage() {
        // This builds a patient that holds a visit, which holds the recording, each filled from
        // the model. Only the recording is handed to the audit factory.
        Recording recording = new Recording();
        getDataModel().fillRecordingDataWithModel(recording);

        Visit visit = new Visit();
        getDataModel().fillVisitDataWithModel(visit);
        visit.addRecording(recording);

        Patient patient = new Patient();
        getDataModel().fillPatientDataWithModel(patient);
        patient.addVisit(visit);

        SemaFTServiceLocator.getService(IAuditMessageService.class).storeAuditMessage(
                ServiceLookup.lookup(AuditMessageFactory.class).createViewRecordingAuditMessage(recording));
    }
}
