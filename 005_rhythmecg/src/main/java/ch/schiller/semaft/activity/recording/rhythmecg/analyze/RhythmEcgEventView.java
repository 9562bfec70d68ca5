/*
 * Builds the event screen of a rhythm ECG recording, with a heart-rate trend header, an event
 * selector and an interpretation editor above an event list, all bound to one shared
 * SemaRhythmEcgModel. The text-block and template lists live here and are handed to the editor, so
 * whatever the owning activity puts into them shows up there. Double-clicking an event opens the
 * first reachable rhythm strip view at that event's timestamp.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.rhythmecg.SupportedRhythmEvents;
import ch.schiller.recording.ui.EventListPane;
import ch.schiller.semaft.activity.recording.rhythmecg.review.ERhythmReviewViews;
import ch.schiller.semaft.recording.analyze.EventHeaderNode;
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

public final class RhythmEcgEventView extends ActivityView implements IInterpretationEditorView {
	/**
	 * The same list instance is returned by getTextBlocks and given to the InterpretationEditor in
	 * onCreate, so content added later by the owner reaches the editor.
	 */
	private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
	/**
	 * Shared the same way as textBlocks: exposed by getTemplates and passed to the editor.
	 */
	private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();

	private final SemaRhythmEcgModel rhythmEcgModel;

	public RhythmEcgEventView(Navigator navigator, ViewType viewType, SemaRhythmEcgModel rhythmEcgModel) {
		super(navigator, viewType, ESchillerIcon.EVENT_VIEW.createIconLabel());
		this.rhythmEcgModel = rhythmEcgModel;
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
		HeartRateHeaderNode heartRateHeader = new HeartRateHeaderNode();
		bindWhenDisplayed(heartRateHeader.hrTrendProperty(), rhythmEcgModel.hrTrendSampleDataProperty());

		EventHeaderNode eventHeader = new RhythmEcgEventHeaderNode();
		// Bidirectional, so picking an event in the header moves the model's selection, and a
		// selection made elsewhere moves the header.
		bindBidirectionalWhenDisplayed(eventHeader.selectedEventProperty(), rhythmEcgModel.selectedEventProperty());
		// The header lists the model's latest event list, which is the list RhythmEcgUpdater
		// checks for changes before saving.
		bindWhenDisplayed(eventHeader.eventListProperty(), rhythmEcgModel.latestEventListProperty());
		register(eventHeader);

		InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, rhythmEcgModel, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
		register(interpretationEditor);

		ContentHeader contentHeader = new ContentHeader();
		contentHeader.getNodes().addAll(heartRateHeader, eventHeader, interpretationEditor);

		EventListPane eventListPane = new EventListPane(rhythmEcgModel, EventSettings.EVENT_VIEW_TABLE_LAYOUT, SupportedRhythmEvents.SUPPORTED_EVENTS);
		eventListPane.setOnDoubleClick(this::onDoubleClick);
		// The list can only be edited while the model's editableBinding holds true.
		bindWhenDisplayed(eventListPane.editableProperty(), rhythmEcgModel.editableBinding());
		register(eventListPane);

		return new ContentSplitPane(contentHeader, eventListPane);
	}

	/**
	 * Returns null only to fit the Void result of the callback that setOnDoubleClick takes.
	 */
	private Void onDoubleClick(Event event) {
		StateMachine machine = ServiceLookup.lookup(StateMachine.class);

		// Candidates are tried in the order given: analyze 1xN, analyze 2xN, review 1xN, then
		// review 2xN. A null result means none can be reached, and the double-click then does
		// nothing.
		ViewType targetView = machine.findFirstNavigateableViewType(ERhythmEcgAnalyzeViews.Rhythm1xNView, ERhythmEcgAnalyzeViews.Rhythm2xNView, ERhythmReviewViews.Rhythm1xNView, ERhythmReviewViews.Rhythm2xNView);
		if (targetView != null) {
			// The start time is set before navigating, so the target view opens at the clicked
			// event rather than at its previous position.
			rhythmEcgModel.nextViewStartTimeProperty().set(event.getTimestamp());
			machine.getNavigator().navigateTo(targetView);
		}

		return null;
	}
}
