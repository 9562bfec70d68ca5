/*
 * Builds and runs the review screen for a recorded exercise ECG on a shared SemaExerciseEcgModel.
 * onCreate sets up the info node, fifteen views and the PDF, print, display-filter and store
 * actions, and ties them to the model with the parent's bind...WhenDisplayed helpers. On each
 * resume, onResume reloads scales, event types, filters and rhythm leads from the settings and
 * clears the work-item lock. onPause then moves the work item back to the record state unless that
 * lock has been set. The twelve interpretation views share one template list and one text-block
 * provider, and saveChanges writes the model through an ExerciseEcgSaver.
 */
package ch.schiller.semaft.activity.recording.exercise.review;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.exercise.report.ExerciseEcgReportModelConverter;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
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
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.recording.RecgTextBlockProvider;
import ch.schiller.semaft.recording.acquire.DisplayFilterAction;
import ch.schiller.semaft.recording.acquire.WorkItemStateSupport;
import ch.schiller.semaft.recording.analyze.PrintAcceleratorHandler;
import ch.schiller.semaft.recording.analyze.report.CreatePdfAction;
import ch.schiller.semaft.recording.analyze.report.PrintAction;
import ch.schiller.semaft.recording.review.ERhythmMxNViewLayout;
import ch.schiller.semaft.recording.review.RecordingDetailReviewView;
import ch.schiller.semaft.recording.review.StoreRecordingAction;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseDisplayFilterSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseEventSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseScaleSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.util.function.Supplier;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class ExerciseEcgReviewActivity extends DirtyActivity<SemaExerciseEcgModel> {

    /**
     * One provider serves all interpretation views; its text blocks feed every view in
     * addInterpretationView, and its custom acronyms follow the exercise acronym setting.
     */
    private final RecgTextBlockProvider textblockProvider = new RecgTextBlockProvider();
    /**
     * Refilled from the settings in onResume and content-bound into each view added through
     * addInterpretationView, so this single list is the source for all of them.
     */
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    /**
     * Used only in onPause, to switch the work item back to its record state.
     */
    private final WorkItemStateSupport stateSupport = new WorkItemStateSupport();

    /**
     * Assigned in onCreate and read again in onResume, so onResume depends on onCreate having run
     * first; otherwise this field is null when it is dereferenced.
     */
    private DisplayFilterAction displayFilterAction;
    private PrintAcceleratorHandler printAccelerator;

    public ExerciseEcgReviewActivity() {
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK), ERecorderActivities.ReviewExerciseEcg);
    }

    @Override
    protected void onCreate(final SemaExerciseEcgModel dataModel, final Navigator navigator) {
        super.onCreate(dataModel, navigator);

        // The recording info is built with null as its second argument, shown as the activity's
        // info node and registered with the activity.
        final ExerciseEcgRecordingInfo recordingInfo = new ExerciseEcgRecordingInfo(dataModel, null);
        infoNode.set(recordingInfo);
        register(recordingInfo);

        // One PDF service is shared by the continuous rhythm view and both PDF actions.
        final StorePdfReportService pdfService = new StorePdfReportService();

        // Keeps the provider's custom acronyms in step with the exercise-specific acronym setting
        // while the screen is shown.
        bindContentWhenDisplayed(textblockProvider.getCustomAcronyms(), InterpretationSettings.CUSTOM_EXERCISE_ECG_ACRONYMS.getItemsProperty());

        // Views added through addInterpretationView also receive the shared templates and text
        // blocks; the three added directly to activityViews below do not.
        addInterpretationView(new SummaryView(navigator, EExerciseEcgReviewViews.Summary, dataModel));
        addInterpretationView(new RhythmView(navigator, EExerciseEcgReviewViews.ContinuousRhythm, dataModel, pdfService));
        addInterpretationView(new RhythmMxNView(navigator, EExerciseEcgReviewViews.Rhythm1xNView, ESchillerIcon.ECG_1.createIconLabel(), dataModel, ERhythmMxNViewLayout.OneColumnLayout));
        addInterpretationView(new RhythmMxNView(navigator, EExerciseEcgReviewViews.Rhythm2xNView, ESchillerIcon.ECG_2.createIconLabel(), dataModel, ERhythmMxNViewLayout.TwoColumnLayout));
        addInterpretationView(new AverageMxNView(navigator, EExerciseEcgReviewViews.Average1xNView, ESchillerIcon.ECG_A1.createIconLabel(), false, dataModel));
        addInterpretationView(new AverageMxNView(navigator, EExerciseEcgReviewViews.Average2xNView, ESchillerIcon.ECG_A2.createIconLabel(), true, dataModel));
        addInterpretationView(new ExerciseEcgEventView(navigator, EExerciseEcgReviewViews.EventView, dataModel));
        addInterpretationView(new StepMeasurementsView(navigator, EExerciseEcgReviewViews.StepMeasurementsView, dataModel));
        addInterpretationView(new StepAverageMxNPlus2View(navigator, EExerciseEcgReviewViews.StepAverageView, dataModel));
        // The two step rhythm views differ only in their icon and the column count passed last, 1
        // or 2.
        addInterpretationView(new StepRhythmMxNView(navigator, EExerciseEcgReviewViews.StepRhythm1xNView, ESchillerIcon.STEPVIEW_1.createIconLabel(), dataModel, 1));
        addInterpretationView(new StepRhythmMxNView(navigator, EExerciseEcgReviewViews.StepRhythm2xNView, ESchillerIcon.STEPVIEW_2.createIconLabel(), dataModel, 2));
        addInterpretationView(new StepSequenceMxNPlus2View(navigator, EExerciseEcgReviewViews.StepSequentialView, dataModel));
        activityViews.add(new STTableView(navigator, EExerciseEcgReviewViews.STTableView, dataModel));
        activityViews.add(new STTrendView(navigator, EExerciseEcgReviewViews.STTrendView, dataModel));
        activityViews.add(new RecordingDetailReviewView(navigator, EExerciseEcgReviewViews.RecordingDetailView, dataModel, false));

        // The conversion is deferred. Each call looks up the converter and converts the model as
        // it is at that moment, so a report reflects edits made after onCreate.
        final Supplier<IReportDataModel> printModelSupplier = () -> ServiceLookup
                .lookup(ExerciseEcgReportModelConverter.class)
                .convert(dataModel);

        // Each of the four output actions, direct and select for both PDF and print, gets the same
        // two bindings: the model's lead configuration and its selected event types.
        final CreatePdfAction directPdfAction = CreatePdfAction.createDirectAction(ERecordingType.ExerciseECG, printModelSupplier, pdfService);
        bindWhenDisplayed(directPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        bindContentWhenDisplayed(directPdfAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());

        activityActions.add(directPdfAction);
        register(directPdfAction);

        final CreatePdfAction selectPdfAction = CreatePdfAction.createSelectAction(ERecordingType.ExerciseECG, printModelSupplier, pdfService);
        bindWhenDisplayed(selectPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        bindContentWhenDisplayed(selectPdfAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());

        activityActions.add(selectPdfAction);
        register(selectPdfAction);

        final PrintAction directPrintAction = PrintAction.createDirectAction(ERecordingType.ExerciseECG, printModelSupplier);
        bindWhenDisplayed(directPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        bindContentWhenDisplayed(directPrintAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());

        activityActions.add(directPrintAction);
        register(directPrintAction);

        final PrintAction selectPrintAction = PrintAction.createSelectAction(ERecordingType.ExerciseECG, printModelSupplier);
        bindWhenDisplayed(selectPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
        bindContentWhenDisplayed(selectPrintAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());

        activityActions.add(selectPrintAction);
        register(selectPrintAction);

        // The store action is added to activityActions but is not passed to register, unlike the
        // four output actions.
        final StoreRecordingAction storeRecordingAction = new StoreRecordingAction(navigator, new ExerciseEcgSaver(dataModel));
        // isNull() is true while the model has no rhythm sample data, and storing stays disabled
        // for as long as that holds.
        bindWhenDisplayed(storeRecordingAction.disabledProperty(), getDataModel().rhythmSampleDataProperty().isNull());

        displayFilterAction = new DisplayFilterAction();
        bindWhenDisplayed(displayFilterAction.filteringProperty(), getDataModel().filteringProperty());
        // The filter choice flows both ways between action and model, while the filtering flag
        // only flows from the model to the action.
        bindBidirectionalWhenDisplayed(displayFilterAction.displayFilterProperty(), getDataModel().displayFilterProperty());

        activityActions.add(displayFilterAction);
        activityActions.add(storeRecordingAction);

        // Built after every action is in activityActions, and bound to the two bar layout settings
        // returned by the getters below.
        printAccelerator = new PrintAcceleratorHandler(activityActions);
        bindWhenDisplayed(printAccelerator.activityBarConfigProperty(), getActivityBarLayoutSetting());
        bindWhenDisplayed(printAccelerator.navigationBarConfigProperty(), getNavigationBarLayoutSetting());

        // Both keyboard shortcuts call the action handlers with a null event.
        getAccelerators().put(StoreRecordingAction.KEY_COMBINATION, () -> storeRecordingAction.handle(null));
        getAccelerators().put(PrintAcceleratorHandler.KEY_COMBINATION, () -> printAccelerator.handle(null));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume lets setting changes made while the screen was away take
        // effect when it is shown again.
        templates.setAll(InterpretationSettings.getTemplatesByRecordingType(ERecordingType.ExerciseECG));
        displayFilterAction.getAvailableFilters().setAll(ExerciseDisplayFilterSettings.DISPLAY_FILTERS);
        displayFilterAction.displayFilterProperty().set(getDataModel().displayFilterProperty().get());
        getDataModel().rhythmAmplitudeProperty().set(ExerciseScaleSettings.RHYTHM_AMPLITUDE.get());
        getDataModel().rhythmSpeedProperty().set(ExerciseScaleSettings.RHYTHM_SPEED.get());
        getDataModel().averageAmplitudeProperty().set(ExerciseScaleSettings.AVERAGE_AMPLITUDE.get());
        getDataModel().averageSpeedProperty().set(ExerciseScaleSettings.AVERAGE_SPEED.get());
        getDataModel().continuousAmplitudeProperty().set(ExerciseScaleSettings.CONTINUOUS_AMPLITUDE.get());
        getDataModel().continuousSpeedProperty().set(ExerciseScaleSettings.CONTINUOUS_SPEED.get());
        // The step model's average scale uses the same amplitude and speed settings as the main
        // average views.
        getDataModel().getStepModel().averageAmplitudeProperty().set(ExerciseScaleSettings.AVERAGE_AMPLITUDE.get());
        getDataModel().getStepModel().averageSpeedProperty().set(ExerciseScaleSettings.AVERAGE_SPEED.get());
        getDataModel().hrXbpUnitProperty().set(ExerciseGeneralSettings.HR_X_BP_UNIT.get());
        // Default and selected event types are both reset to the configured list, so an event
        // selection from an earlier visit does not survive a resume.
        getDataModel().getDefaultEventTypes().setAll(ExerciseEventSettings.EVENT_TYPES.get().getEnumTypes());
        getDataModel().getSelectedEventTypes().setAll(ExerciseEventSettings.EVENT_TYPES.get().getEnumTypes());

        // Each rhythm lead is resolved from its setting for the model's current lead configuration
        // and the configured lead order.
        getDataModel().rhythmLead1Property().set(EcgGeneralSettings.RHYTHM1_SETTING.get().getSignalForLeadConfig(getDataModel().leadconfigProperty().get(), EcgGeneralSettings.LEAD_ORDER.get()));
        getDataModel().rhythmLead2Property().set(EcgGeneralSettings.RHYTHM2_SETTING.get().getSignalForLeadConfig(getDataModel().leadconfigProperty().get(), EcgGeneralSettings.LEAD_ORDER.get()));

        // Clearing the lock here means onPause will switch the work item's state unless the lock
        // is set again before the pause.
        getDataModel().workitemStateLockedProperty().set(false);

    }

    @Override
    public void onPause() {
        super.onPause();

        // The state switch is skipped while the lock is set; otherwise the model's job id and sync
        // state identify the work item to move back to the record state.
        if (!getDataModel().workitemStateLockedProperty().get())
            stateSupport.switchToStateToRecord(getDataModel().jobIdProperty().get(), getDataModel().syncStateProperty().get());
    }

    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return ExerciseEcgReviewLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return ExerciseEcgReviewLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    /**
     * A new saver is created on each call, so it always writes the model's current content.
     */
    @Override
    public void saveChanges() {
        new ExerciseEcgSaver(getDataModel()).save();
    }

    /**
     * The intersection bound accepts only views that are both activity views and interpretation
     * editors; it binds the shared templates and text blocks before adding the view.
     */
    private <T extends ActivityView & IInterpretationEditorView> void addInterpretationView(T view) {
        bindContentWhenDisplayed(view.getTemplates(), templates);
        bindContentWhenDisplayed(view.getTextBlocks(), textblockProvider.getTextBlocks());
        activityViews.add(view);
    }

}
