/*
 * Drives the review of a stored resting ECG. onCreate builds the rhythm, average, sequence,
 * remeasure, measurement, sport and detail views, plus the PDF, print, filter, discard and store
 * actions, all over one shared model. Each interpretation view shares the activity's template list
 * and text block provider and sends its reinterpretation request to reinterpretate. reinterpretate
 * runs a RecgRemeasureTask on its own thread and keeps at most one task at a time in
 * remeasureTask. While that field is set, the store action is disabled and its label follows the
 * task's messages until remeasureDone or onPause restores it. onResume pushes current settings
 * into the model and shows the reinterpretation info when licensed and enabled, and onPause
 * removes it under the same check.
 */
package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.recg.RecgRemeasureTask;
import ch.schiller.recording.recg.report.RestingEcgReportModelConverter;
import ch.schiller.recording.recg.ui.ReinterpretationInfo;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.restingecg.analyze.EtmSportView;
import ch.schiller.semaft.activity.recording.restingecg.analyze.RestingEcgRecordingInfo;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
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
import ch.schiller.semaft.settings.ecg.RestingAndRhythmEcgDisplayFilterSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.restingecg.RestingEcgScaleSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.utils.InterpretationUtils;

import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity for reviewing previously captured resting-ECG data
 *
 */
public class RestingEcgReviewActivity extends DirtyActivity<SemaRestingEcgModel> {
	private static final Logger LOG = LoggerFactory.getLogger(RestingEcgReviewActivity.class);

	/**
	 * Holds the running remeasure task, or null when none runs; the guard in reinterpretate and
	 * the store action's disabled binding both read it, so every path that ends a task must set it
	 * back to null.
	 */
	private final ObjectProperty<RecgRemeasureTask> remeasureTask = new SimpleObjectProperty<RecgRemeasureTask>(null);
	private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
	private final RecgTextBlockProvider textblockProvider = new RecgTextBlockProvider();

	/**
	 * Used by onPause to switch the work item back to its record state.
	 */
	private final WorkItemStateSupport stateSupport = new WorkItemStateSupport();

	/**
	 * Created in onCreate; onResume adds it to the application header and onPause removes it, each
	 * only when the interpretation option is licensed and automatic interpretation is enabled.
	 */
	private ReinterpretationInfo reinterpretationInfo;

	private StoreRecordingAction storeRecordingAction;

	private DisplayFilterAction displayFilterAction;

	private PrintAcceleratorHandler printAccelerator;

	/**
	 * Creates an instance of {@link RestingEcgReviewActivity}
	 */
	public RestingEcgReviewActivity() {
		super(ESchillerIcon.RESTING_ECG.createIconLabel(), ERecorderActivities.ReviewRestingEcg);

	}

	@Override
	public void onCreate(final SemaRestingEcgModel model, final Navigator navigator) {
		super.onCreate(model, navigator);

		final RestingEcgRecordingInfo info = new RestingEcgRecordingInfo(model, null);
		infoNode.set(info);
		register(info);

		bindWhenDisplayed(textblockProvider.measurementsProperty(), getDataModel().measurementsProperty());
		bindContentWhenDisplayed(textblockProvider.getCustomAcronyms(), InterpretationSettings.CUSTOM_RESTING_ECG_ACRONYMS.getItemsProperty());
		addInterpretationView(new RhythmMxNView(navigator, ERestingReviewViews.Rhythm1xNView,
				ERestingReviewViews.RemeasureView,
				ESchillerIcon.ECG_1.createIconLabel(), model, ERhythmMxNViewLayout.OneColumnLayout));
		addInterpretationView(new RhythmMxNView(navigator, ERestingReviewViews.Rhythm2xNView,
				ERestingReviewViews.RemeasureView,
				ESchillerIcon.ECG_2.createIconLabel(), model,
				ERhythmMxNViewLayout.TwoColumnLayout));
		addInterpretationView(new RhythmMxNView(navigator, ERestingReviewViews.Rhythm1x2PView,
				ERestingReviewViews.RemeasureView,
				ESchillerIcon.ECG_1P.createIconLabel(), model,
				ERhythmMxNViewLayout.PageLayout));
		addInterpretationView(new AverageMxNPlus2View(navigator, ERestingReviewViews.AverageMxNPlus2View,
				ERestingReviewViews.RemeasureView, model));
		addInterpretationView(new SequenceMxNPlus2View(navigator, ERestingReviewViews.RhythmMxNPlus2View,
				ERestingReviewViews.RemeasureView, model));
		addInterpretationView(new RemeasureView(navigator, ERestingReviewViews.RemeasureView,
				model));
		addInterpretationView(new MeasurementsView(navigator, ERestingReviewViews.MeasurementsView,
				ERestingReviewViews.RemeasureView, model));
		final EtmSportView etmSportview = new EtmSportView(navigator, ERestingReviewViews.EtmSportView,
				ERestingReviewViews.RemeasureView, model);
		// The sport view is enabled only for the Athlete and Athlete2017 algorithms; for any other
		// algorithm both inequality checks are true, so the view is disabled.
		bindWhenStarted(etmSportview.disableProperty(),
				model.interpretationAlgorithmProperty().isNotEqualTo(EInterpretationAlgorithm.Athlete)
						.and(model.interpretationAlgorithmProperty().isNotEqualTo(EInterpretationAlgorithm.Athlete2017)));
		addInterpretationView(etmSportview);
		activityViews.add(new RecordingDetailReviewView(navigator, ERestingReviewViews.RecordingDetailView, model, false));

		storeRecordingAction = new StoreRecordingAction(navigator, new RestingEcgSaver(model));
		// Storing is disabled if there are no rhythm samples, if a remeasure task is running, or
		// if automatic interpretation is enabled and reinterpretation is recommended; any one of
		// these is enough.
		bindWhenDisplayed(storeRecordingAction.disabledProperty(),
				getDataModel().rhythmSampleDataProperty().isNull()
				.or(remeasureTask.isNotNull())
				.or(model.automaticInterpretationEnabledProperty().and(model.isReinterpretationRecommended())));

		displayFilterAction = new DisplayFilterAction();
		bindWhenDisplayed(displayFilterAction.filteringProperty(), getDataModel().filteringProperty());
		bindBidirectionalWhenDisplayed(displayFilterAction.displayFilterProperty(), getDataModel().displayFilterProperty());

		// Create PDF and print actions
		final Supplier<IReportDataModel> printModelSupplier = () -> ServiceLookup.lookup(RestingEcgReportModelConverter.class).convert(model);
		// One PDF service instance is shared by the direct and select PDF actions.
		final StorePdfReportService pdfService = new StorePdfReportService();

		// create direct PDF action
		final CreatePdfAction directPdfAction = CreatePdfAction.createDirectAction(ERecordingType.RestingECG, printModelSupplier,
				pdfService);
		activityActions.add(directPdfAction);
		bindWhenDisplayed(directPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
		register(directPdfAction);

		// create select PDF action
		final CreatePdfAction selectPdfAction = CreatePdfAction.createSelectAction(ERecordingType.RestingECG, printModelSupplier,
				pdfService);
		activityActions.add(selectPdfAction);
		bindWhenDisplayed(selectPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
		register(selectPdfAction);

		// create direct print action
		final PrintAction directPrintAction = PrintAction.createDirectAction(ERecordingType.RestingECG, printModelSupplier);
		activityActions.add(directPrintAction);
		bindWhenDisplayed(directPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
		register(directPrintAction);

		// create select print action
		final PrintAction selectPrintAction = PrintAction.createSelectAction(ERecordingType.RestingECG, printModelSupplier);
		activityActions.add(selectPrintAction);
		bindWhenDisplayed(selectPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
		register(selectPrintAction);

		// Every action is added before printAccelerator is built from activityActions below.
		activityActions.add(displayFilterAction);
		activityActions.add(new DiscardRestingEcgAction(navigatorProperty().get(), model));
		activityActions.add(storeRecordingAction);

		reinterpretationInfo = new ReinterpretationInfo(model);
		printAccelerator = new PrintAcceleratorHandler(activityActions);

		bindWhenDisplayed(printAccelerator.activityBarConfigProperty(), getActivityBarLayoutSetting());
		bindWhenDisplayed(printAccelerator.navigationBarConfigProperty(), getNavigationBarLayoutSetting());

		// register accelerators
		getAccelerators().put(StoreRecordingAction.KEY_COMBINATION, () -> storeRecordingAction.handle(null));
		getAccelerators().put(PrintAcceleratorHandler.KEY_COMBINATION, () -> printAccelerator.handle(null));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Update activity model with latest settings
		templates.setAll(InterpretationSettings.getTemplatesByRecordingType(ERecordingType.RestingECG));

		// update display filter
		displayFilterAction.getAvailableFilters().setAll(RestingAndRhythmEcgDisplayFilterSettings.DISPLAY_FILTERS);
		// The filter list is refreshed first, and then the model's current filter is written back
		// into the action.
		displayFilterAction.displayFilterProperty().set(getDataModel().displayFilterProperty().get());

		// Update model with latest scale settings
		getDataModel().rhythmAmplitudeProperty().set(RestingEcgScaleSettings.RHYTHM_AMPLITUDE.get());
		getDataModel().rhythmSpeedProperty().set(RestingEcgScaleSettings.RHYTHM_SPEED.get());
		getDataModel().averageAmplitudeProperty().set(RestingEcgScaleSettings.AVERAGE_AMPLITUDE.get());
		getDataModel().averageSpeedProperty().set(RestingEcgScaleSettings.AVERAGE_SPEED.get());

		// Update model with latest rhythm lead settings
		getDataModel().rhythmLead1Property()
				.set(EcgGeneralSettings.RHYTHM1_SETTING.get().getSignalForLeadConfig(getDataModel().leadconfigProperty().get(),
						EcgGeneralSettings.LEAD_ORDER.get()));
		getDataModel().rhythmLead2Property()
				.set(EcgGeneralSettings.RHYTHM2_SETTING.get().getSignalForLeadConfig(getDataModel().leadconfigProperty().get(),
						EcgGeneralSettings.LEAD_ORDER.get()));

		// The lock is cleared on each resume, so onPause switches the work item back unless
		// something sets the lock in between.
		getDataModel().workitemStateLockedProperty().set(false);

		// show re-interpretation info when automatic interpretation is licensed and enabled
		if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ETMInterpretation) &&
				InterpretationSettings.USE_AUTOMATIC_INTERPRETATION.get()) {
			reinterpretationInfo.onResume();
			ServiceLookup.lookup(IApplicationWindow.class).getHeader().addInfoNode(reinterpretationInfo);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// switch the work item back to the record state unless it is locked
		if (!getDataModel().workitemStateLockedProperty().get()) {
			// Uses the model's job id and sync state as they are at pause time.
			stateSupport.switchToStateToRecord(getDataModel().jobIdProperty().get(), getDataModel().syncStateProperty().get());
		}

		// A task still running on pause is cancelled and cleared. The label is unbound before its
		// text is set because JavaFX rejects setting a bound property.
		if (remeasureTask.get() != null) {
			remeasureTask.get().cancel();
			remeasureTask.set(null);
			storeRecordingAction.textProperty().unbind();
			storeRecordingAction.textProperty().set(storeRecordingAction.getOriginalDisplayName());
		}

		if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ETMInterpretation) &&
				InterpretationSettings.USE_AUTOMATIC_INTERPRETATION.get()) {
			reinterpretationInfo.onPause();
			ServiceLookup.lookup(IApplicationWindow.class).getHeader().removeInfoNode(reinterpretationInfo);
		}
	}

	public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
		// Also bound into printAccelerator in onCreate.
		return RestingEcgReviewLayoutSettings.ACTIVITYBAR_LAYOUT;
	}

	public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
		return RestingEcgReviewLayoutSettings.NAVIGATIONBAR_LAYOUT;
	}

	public void saveChanges() {
		// Saves through a fresh saver on the current data model, separate from the saver owned by
		// the store action.
		new RestingEcgSaver(getDataModel()).save();
	}

	/**
	 * Adds a view that is used for interpretation to the activity
	 *
	 * @param view view to add, cannot be null
	 * @param <T>  type of the view, needs to extend {@link ActivityView} and implement {@link IInterpretationEditorView}
	 */
	private <T extends ActivityView & IInterpretationEditorView> void addInterpretationView(final T view) {
		// The event is ignored; every interpretation view triggers the same reinterpretate call.
		view.setReinterpretationHandler(event -> reinterpretate());
		bindContentWhenDisplayed(view.getTemplates(), templates);
		bindContentWhenDisplayed(view.getTextBlocks(), textblockProvider.getTextBlocks());
		// Reinterpretation stays disabled in the views unless the model recommends it.
		bindWhenDisplayed(view.reinterpretationDisabledProperty(), getDataModel().isReinterpretationRecommended().not());
		activityViews.add(view);
	}

	/**
	 * Starts a remeasure task
	 */
	private void reinterpretate() {
		// Returns early while a task is running, so repeated requests start no second task.
		if (remeasureTask.get() != null) {
			return;
		}

		// The automatic interpretation setting is read once here, when the task starts.
		final RecgRemeasureTask recgRemeasureTask = new RecgRemeasureTask(getDataModel(), InterpretationSettings.USE_AUTOMATIC_INTERPRETATION.get());
		remeasureTask.set(recgRemeasureTask);

		// While the task runs, the store action's label shows the task's progress message.
		// remeasureDone or onPause unbinds it and restores the original name.
		storeRecordingAction.textProperty().bind(recgRemeasureTask.messageProperty());
		// The failure path logs the task's exception and then takes the same cleanup path as
		// success.
		recgRemeasureTask.setOnFailed(event -> {
			LOG.error("Remeasuring failed: ", recgRemeasureTask.getException());
			remeasureDone(recgRemeasureTask);
		});
		recgRemeasureTask.setOnSucceeded(event -> remeasureDone(recgRemeasureTask));
		// Each reinterpretation runs on a new thread named for the task.
		new Thread(recgRemeasureTask, "RemeasureTaskThread").start();
	}

	/**
	 * Called after the re-measure task fails or succeeds. Adds the new {@link Interpretation} to the model if its acronyms
	 * differ from the latest one.
	 */
	private void remeasureDone(final RecgRemeasureTask recgMeasureTask) {
		try {
			// Unbinding must come before the set, because a bound text property cannot be
			// assigned.
			storeRecordingAction.textProperty().unbind();
			storeRecordingAction.textProperty().set(storeRecordingAction.getOriginalDisplayName());

			final Interpretation newInterpretation = recgMeasureTask.getInterpretation();
			final Interpretation oldInterpretation = getDataModel().latestInterpretationProperty().get();

			// A missing result or one with the same acronyms as the latest interpretation is
			// dropped; only a result whose acronyms differ is added as a new interpretation.
			if (newInterpretation == null || InterpretationUtils.hasSameAcronyms(oldInterpretation, newInterpretation)) {
				// nothing new measured, do not add
				return;
			}
			getDataModel().addInterpretation(newInterpretation);
		} finally {
			// The finally block runs even on the early return or on an exception. It clears the
			// reasons and resets remeasureTask, which re-enables storing and allows a new
			// reinterpretation.
			getDataModel().getReinterpretationReasons().clear();
			remeasureTask.set(null);
		}
	}
}
