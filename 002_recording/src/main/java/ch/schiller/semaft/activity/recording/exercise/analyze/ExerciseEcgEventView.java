/*
 * Shows an exercise ECG recording's events with an interpretation editor above them: onCreate
 * places the editor in a content header and the event list below it in a split pane, both built on
 * the same model. The text block and template lists are held here, handed to the editor and
 * exposed through the getters, so anything filled in through the getters reaches the editor.
 * Double-clicking an event stores its timestamp in the model as the next view's start time and
 * then navigates to a rhythm view chosen by the recording type.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.exercise.SupportedExerciseEvents;
import ch.schiller.recording.ui.EventListPane;
import ch.schiller.semaft.activity.recording.ergospirometry.analyze.EErgoSpirometryAnalyzeViews;
import ch.schiller.semaft.activity.recording.exercise.review.EExerciseEcgReviewViews;
import ch.schiller.semaft.recording.analyze.EventSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.Region;

public final class ExerciseEcgEventView extends ActivityView implements IInterpretationEditorView {

	private final SemaExerciseEcgModel exerciseEcgModel;

	/**
	 * Created once per view; onCreate passes these same list instances to the editor, and the
	 * getters return them unchanged.
	 */
	private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
	private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();

	public ExerciseEcgEventView(Navigator navigator, ViewType viewType, SemaExerciseEcgModel exerciseEcgModel) {
		super(navigator, viewType, ESchillerIcon.EVENT_VIEW.createIconLabel());

		this.exerciseEcgModel = exerciseEcgModel;
	}

	@Override
	public ObservableList<ITextBlock> getTextBlocks() {
		return textBlocks;
	}

	@Override
	public ObservableList<InterpretationTemplate> getTemplates() {
		return templates;
	}

	@Override
	protected Region onCreate() {
		InterpretationEditor interpretationEditor = new InterpretationEditor(
			textBlocks,
			templates,
			exerciseEcgModel,
			SemaRegionalSettings.DATE_FORMAT,
			SemaRegionalSettings.TIME_FORMAT
		);
		register(interpretationEditor);

		ContentHeader contentHeader = new ContentHeader();
		contentHeader.getNodes().addAll(interpretationEditor);

		EventListPane eventListPane =
			new EventListPane(
				exerciseEcgModel,
				EventSettings.EVENT_VIEW_TABLE_LAYOUT,
				SupportedExerciseEvents.SUPPORTED_EVENTS
			);
		eventListPane.setOnDoubleClick((event) -> onDoubleClick(event, exerciseEcgModel));

		// The list's editable state follows the model's editable binding, linked through
		// bindWhenDisplayed instead of a direct bind.
		bindWhenDisplayed(eventListPane.editableProperty(), exerciseEcgModel.editableBinding());

		register(eventListPane);

		return new ContentSplitPane(contentHeader, eventListPane);
	}

	private Void onDoubleClick(Event event, SemaExerciseEcgModel exerciseEcgModel) {
		StateMachine machine = ServiceLookup.lookup(StateMachine.class);
		ViewType doubleClickTarget;
		// Only the two recording types below have targets; any other value throws, and a null type
		// makes the enum switch throw a NullPointerException.
		switch (exerciseEcgModel.recordingTypeProperty().get()) {
			case ErgoSpirometry:
				// Candidates are tried in the listed order, so the 1xN rhythm view is chosen over
				// the 2xN one when both can be navigated to.
				doubleClickTarget = machine.findFirstNavigateableViewType(
					EErgoSpirometryAnalyzeViews.Rhythm1xNView,
					EErgoSpirometryAnalyzeViews.Rhythm2xNView
				);
				break;
			case ExerciseECG:
				// Analyze views come before review views, so a review rhythm view is used only
				// when neither analyze view is navigable.
				doubleClickTarget = machine.findFirstNavigateableViewType(
					EExerciseEcgAnalyzeViews.Rhythm1xNView,
					EExerciseEcgAnalyzeViews.Rhythm2xNView,
					EExerciseEcgReviewViews.Rhythm1xNView,
					EExerciseEcgReviewViews.Rhythm2xNView
				);
				break;
			default:
				throw new IllegalStateException("Unsupported recording type: " + exerciseEcgModel.recordingTypeProperty().get());
		}
		// With no navigable candidate the double-click does nothing and the model's next view
		// start time is left as it was.
		if (doubleClickTarget != null) {
			// The start time is written before navigation is triggered, so it is already in the
			// model when the target view is reached.
			exerciseEcgModel.setNextViewStartTime(event.getTimestamp());
			machine.getNavigator().navigateTo(doubleClickTarget);
		}
		return null;
	}
}
