/*
 * Runs the review of a rhythm ECG recording over one shared SemaRhythmEcgModel. onCreate builds
 * four interpretation views and a detail view, plus the store, PDF, print, display-filter and
 * discard actions and two keyboard shortcuts. Each onResume reloads templates, filters, scales,
 * event types and the rhythm lead from settings, then unlocks the work-item state. onPause
 * switches the job's work item to the state to record unless that lock is set, and
 * DiscardRhythmEcgAction sets it. Templates and text blocks are held once here and content-bound
 * into every interpretation view.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.review;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.rhythmecg.report.RhythmEcgReportModelConverter;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.RhythmEcgEventView;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.RhythmEcgRecordingInfo;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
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
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgEventSettings;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgScaleSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.util.function.Supplier;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class RhythmEcgReviewActivity extends DirtyActivity<SemaRhythmEcgModel> {
	/**
	 * One provider serves every interpretation view, and its custom acronyms follow the custom
	 * rhythm ECG acronym setting.
	 */
	private final RecgTextBlockProvider textblockProvider = new RecgTextBlockProvider();
	/**
	 * Refilled on each resume and content-bound into each interpretation view by
	 * addInterpretationView.
	 */
	private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();

	private final WorkItemStateSupport stateSupport = new WorkItemStateSupport();

	private StoreRecordingAction storeRecordingAction;
	/**
	 * Kept as a field because onResume uses it, so onCreate must have run before the first resume.
	 */
	private DisplayFilterAction displayFilterAction;

	public RhythmEcgReviewActivity() {
		super(SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK), ERecorderActivities.ReviewRhythmEcg);
	}

	@Override
	public void onCreate(SemaRhythmEcgModel dataModel, Navigator navigator) {
		super.onCreate(dataModel, navigator);

		// A null menu handler is passed, since the review offers no recording selection menu here.
		RhythmEcgRecordingInfo rhythmEcgRecordingInfo = new RhythmEcgRecordingInfo(dataModel, null);
		infoNode.set(rhythmEcgRecordingInfo);
		register(rhythmEcgRecordingInfo);

		// A single PDF service is shared by RhythmView and both PDF actions.
		StorePdfReportService pdfService = new StorePdfReportService();

		bindContentWhenDisplayed(textblockProvider.getCustomAcronyms(), InterpretationSettings.CUSTOM_RHYTHM_ECG_ACRONYMS.getItemsProperty());

		// The first four views go through addInterpretationView to receive templates and text
		// blocks, while the detail view is added directly without them.
		addInterpretationView(new RhythmMxNView(navigator, ERhythmReviewViews.Rhythm1xNView, ESchillerIcon.ECG_1.createIconLabel(), dataModel, ERhythmMxNViewLayout.OneColumnLayout));
		addInterpretationView(new RhythmMxNView(navigator, ERhythmReviewViews.Rhythm2xNView, ESchillerIcon.ECG_2.createIconLabel(), dataModel, ERhythmMxNViewLayout.TwoColumnLayout));
		addInterpretationView(new RhythmView(navigator, ERhythmReviewViews.RhythmView, dataModel, pdfService));
		addInterpretationView(new RhythmEcgEventView(navigator, ERhythmReviewViews.EventView, dataModel));
		activityViews.add(new RecordingDetailReviewView(navigator, ERhythmReviewViews.RecordingDetailView, dataModel, false));

		storeRecordingAction = new StoreRecordingAction(navigator, new RhythmEcgSaver(dataModel));
		// Storing stays disabled while the model holds no rhythm sample data.
		bindWhenDisplayed(storeRecordingAction.disabledProperty(), getDataModel().rhythmSampleDataProperty().isNull());

		// Each call to the supplier converts the model anew, so a report reflects the model as it
		// is at that moment.
		Supplier<IReportDataModel> printModelSupplier = () -> ServiceLookup.lookup(RhythmEcgReportModelConverter.class).convert(dataModel);

		// The direct and select PDF variants are wired alike: lead configuration and selected
		// event types come from the model.
		CreatePdfAction directPdfAction = CreatePdfAction.createDirectAction(ERecordingType.RestingRhythm, printModelSupplier, pdfService);
		bindWhenDisplayed(directPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
		bindContentWhenDisplayed(directPdfAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
		activityActions.add(directPdfAction);
		register(directPdfAction);

		CreatePdfAction selectPdfAction = CreatePdfAction.createSelectAction(ERecordingType.RestingRhythm, printModelSupplier, pdfService);
		bindWhenDisplayed(selectPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
		bindContentWhenDisplayed(selectPdfAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
		activityActions.add(selectPdfAction);
		register(selectPdfAction);

		// The print actions mirror the PDF ones but take no PDF service.
		PrintAction directPrintAction = PrintAction.createDirectAction(ERecordingType.RestingRhythm, printModelSupplier);
		bindWhenDisplayed(directPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
		bindContentWhenDisplayed(directPrintAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
		register(directPrintAction);
		activityActions.add(directPrintAction);

		PrintAction selectPrintAction = PrintAction.createSelectAction(ERecordingType.RestingRhythm, printModelSupplier);
		bindWhenDisplayed(selectPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
		bindContentWhenDisplayed(selectPrintAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
		register(selectPrintAction);
		activityActions.add(selectPrintAction);

		displayFilterAction = new DisplayFilterAction();
		bindWhenDisplayed(displayFilterAction.filteringProperty(), getDataModel().filteringProperty());
		// Bidirectional, so a filter chosen in the action is written to the model.
		bindBidirectionalWhenDisplayed(displayFilterAction.displayFilterProperty(), getDataModel().displayFilterProperty());
		activityActions.add(displayFilterAction);

		// Discarding sets the work-item lock, which makes onPause skip the state switch.
		activityActions.add(new DiscardRhythmEcgAction(navigatorProperty().get(), dataModel));
		activityActions.add(storeRecordingAction);

		// The handler receives activityActions after every action has been added.
		PrintAcceleratorHandler printAccelerator = new PrintAcceleratorHandler(activityActions);
		bindWhenDisplayed(printAccelerator.activityBarConfigProperty(), getActivityBarLayoutSetting());
		bindWhenDisplayed(printAccelerator.navigationBarConfigProperty(), getNavigationBarLayoutSetting());
		// Shortcuts call handle with null, as no event exists for a key press.
		getAccelerators().put(StoreRecordingAction.KEY_COMBINATION, () -> storeRecordingAction.handle(null));
		getAccelerators().put(PrintAcceleratorHandler.KEY_COMBINATION, () -> printAccelerator.handle(null));
	}

	@Override
	public void onResume() {
		super.onResume();

		templates.setAll(InterpretationSettings.getTemplatesByRecordingType(ERecordingType.RestingRhythm));

		// The filter list is reset first, then the model's current filter is copied into the
		// action.
		displayFilterAction.getAvailableFilters().setAll(RestingAndRhythmEcgDisplayFilterSettings.DISPLAY_FILTERS);
		displayFilterAction.displayFilterProperty().set(getDataModel().displayFilterProperty().get());

		getDataModel().rhythmAmplitudeProperty().set(RhythmEcgScaleSettings.RHYTHM_AMPLITUDE.get());
		getDataModel().rhythmSpeedProperty().set(RhythmEcgScaleSettings.RHYTHM_SPEED.get());
		getDataModel().continuousAmplitudeProperty().set(RhythmEcgScaleSettings.CONTINUOUS_AMPLITUDE.get());
		getDataModel().continuousSpeedProperty().set(RhythmEcgScaleSettings.CONTINUOUS_SPEED.get());
		// Default and selected event types are both reset to the configured list, so a selection
		// from an earlier visit is dropped.
		getDataModel().getDefaultEventTypes().setAll(RhythmEcgEventSettings.EVENT_TYPES.get().getEnumTypes());
		getDataModel().getSelectedEventTypes().setAll(RhythmEcgEventSettings.EVENT_TYPES.get().getEnumTypes());

		// The rhythm lead is resolved from the first rhythm setting for the current lead
		// configuration and the configured lead order.
		getDataModel().rhythmLeadProperty().set(EcgGeneralSettings.RHYTHM1_SETTING.get().getSignalForLeadConfig(getDataModel().leadconfigProperty().get(), EcgGeneralSettings.LEAD_ORDER.get()));

		// Cleared on every resume, so a later pause switches the work-item state unless a discard
		// locks it again.
		getDataModel().workitemStateLockedProperty().set(false);
	}

	@Override
	public void onPause() {
		super.onPause();

		// A set lock means the discard action ran during this visit.
		if (!getDataModel().workitemStateLockedProperty().get()) {
			stateSupport.switchToStateToRecord(getDataModel().jobIdProperty().get(), getDataModel().syncStateProperty().get());
		}
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
		return RhythmEcgReviewLayoutSettings.ACTIVITYBAR_LAYOUT;
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
		return RhythmEcgReviewLayoutSettings.NAVIGATIONBAR_LAYOUT;
	}

	@Override
	public void saveChanges() {
		// Each call saves through a new RhythmEcgSaver over the current model.
		new RhythmEcgSaver(getDataModel()).save();
	}

	/**
	 * The bound requires a view that is both an ActivityView and an IInterpretationEditorView, so
	 * it can be listed and also receive templates and text blocks.
	 */
	private <T extends ActivityView & IInterpretationEditorView> void addInterpretationView(T view) {
		bindContentWhenDisplayed(view.getTemplates(), templates);
		bindContentWhenDisplayed(view.getTextBlocks(), textblockProvider.getTextBlocks());
		activityViews.add(view);
	}
}
