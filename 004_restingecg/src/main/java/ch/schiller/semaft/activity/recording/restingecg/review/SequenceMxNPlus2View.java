/*
 * Shows a sequence rhythm pane above a 2x1 rhythm pane, with a tool column on the left and the
 * same measurement and interpretation-editor header that RhythmMxNView uses. The rhythm pane is
 * built first because the sequence pane is constructed on its TimeLine. Both panes draw the same
 * filtered rhythm data and share the model's amplitude and speed properties. connectTools ties the
 * two panes' magnifier selection together and keeps at most one measure layer visible. Scrolling
 * over the sequence pane drives the rhythm pane's scale tool. The reinterpretation handler must be
 * set before onCreate, which reads it once.
 */
package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.wavewidget.layer.WaveWidgetScrollHandler;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.RestingEcgMeasurementNode;
import ch.schiller.semaft.recording.review.Rhythm2x1Pane;
import ch.schiller.semaft.recording.review.SequenceRhythmPane;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.restingecg.RestingEcgScaleSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

import javax.annotation.Nullable;

public class SequenceMxNPlus2View extends ActivityView implements IInterpretationEditorView {
	private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
	private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
	private final BooleanProperty reinterpretationDisabled = new SimpleBooleanProperty();
	private final IRestingEcgModel restingEcgModel;
	private final ViewType remeasureViewType;
	/**
	 * Null until setReinterpretationHandler is called. Only its value at onCreate time reaches the
	 * interpretation editor.
	 */
	@Nullable
	private EventHandler<ActionEvent> reinterpretationHandler;

	public SequenceMxNPlus2View(Navigator navigator, ViewType viewType, ViewType remeasureViewType,
			IRestingEcgModel restingEcgModel) {
		// Unlike RhythmMxNView, the graphic is fixed to the ECG_S icon rather than passed in.
		super(navigator, viewType, ESchillerIcon.ECG_S.createIconLabel());
		this.restingEcgModel = restingEcgModel;
		this.remeasureViewType = remeasureViewType;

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
	public void setReinterpretationHandler(EventHandler<ActionEvent> handler) {
		this.reinterpretationHandler = handler;
	}

	@Override
	public BooleanProperty reinterpretationDisabledProperty() {
		return reinterpretationDisabled;
	}

	@Override
	protected Region onCreate() {

		// This order is required: the sequence pane needs the rhythm pane's TimeLine, so the
		// rhythm pane must exist first.
		Rhythm2x1Pane rhythm2x1Pane = createRhythmPane();
		SequenceRhythmPane sequencePane = createSequencePane(rhythm2x1Pane.getTimeLine());

		// The tools are linked before either pane is placed in the grid.
		connectTools(rhythm2x1Pane, sequencePane);

		BorderPane center = new BorderPane();
		center.getStyleClass().add("wavewidget");
		// Row heights are percentages that add up to 100: 60 for the sequence pane on top and 40
		// for the rhythm pane below.
		RowConstraints row0 = new RowConstraints();
		row0.setPercentHeight(60);
		RowConstraints row1 = new RowConstraints();
		row1.setPercentHeight(40);
		GridPane grid = new GridPane();
		grid.getRowConstraints().addAll(row0, row1);
		grid.addRow(0, sequencePane);
		// Both grow flags are set on each pane so it fills its percentage row in both directions.
		GridPane.setHgrow(sequencePane, Priority.ALWAYS);
		GridPane.setVgrow(sequencePane, Priority.ALWAYS);
		grid.addRow(1, rhythm2x1Pane);
		GridPane.setHgrow(rhythm2x1Pane, Priority.ALWAYS);
		GridPane.setVgrow(rhythm2x1Pane, Priority.ALWAYS);
		center.setCenter(grid);
		// The left tool column uses only the rhythm pane's tools. The sequence pane's magnifier
		// and scale are reached through connectTools.
		center.setLeft(new VBox(rhythm2x1Pane.getScaleChangeTool(), rhythm2x1Pane.getMagnifierTool(),
				rhythm2x1Pane.getIntervalTool(), rhythm2x1Pane.getSelectLeadTool()));

		RestingEcgMeasurementNode measurementNode = new RestingEcgMeasurementNode(getNavigator(), remeasureViewType, false);
		bindWhenDisplayed(measurementNode.originalMeasurementsProperty(), restingEcgModel.originalMeasurementsProperty());
		bindWhenDisplayed(measurementNode.measurementsProperty(), restingEcgModel.measurementsProperty());
		register(measurementNode);

		InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, restingEcgModel,
				SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
		// Reads reinterpretationHandler here. A null value passes through unchanged when no
		// handler was set before onCreate.
		interpretationEditor.setReinterpretationAction(reinterpretationHandler, reinterpretationDisabled);
		register(interpretationEditor);

		ContentHeader contentHeader = new ContentHeader();
		contentHeader.getNodes().addAll(measurementNode, interpretationEditor);

		// The header sits above the styled center that holds both panes and the tool column.
		return new ContentSplitPane(contentHeader, center);
	}

	private Rhythm2x1Pane createRhythmPane() {
		// Built on the same amplitude and speed properties as the sequence pane, so a scale change
		// shows in both panes.
		Rhythm2x1Pane rhythm2x1Pane = new Rhythm2x1Pane(restingEcgModel.rhythmAmplitudeProperty(),
				restingEcgModel.rhythmSpeedProperty(), restingEcgModel.measurementsProperty(),
				RestingEcgScaleSettings.RHYTHM_AMPLITUDE.getSettingValues(),
				RestingEcgScaleSettings.RHYTHM_SPEED.getSettingValues());
		register(rhythm2x1Pane);

		bindWhenDisplayed(rhythm2x1Pane.sampleDataProperty(), restingEcgModel.filteredRhythmSampleDataProperty());
		bindWhenDisplayed(rhythm2x1Pane.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);

		bindWhenDisplayed(rhythm2x1Pane.leadConfigProperty(), restingEcgModel.leadconfigProperty());
		bindWhenDisplayed(rhythm2x1Pane.filteringProperty(), restingEcgModel.filteringProperty());
		// The two rhythm lead selections are bound in both directions, so choosing a lead in the
		// pane writes it to the model and the reverse.
		bindBidirectionalWhenDisplayed(rhythm2x1Pane.rhythm1Property(), restingEcgModel.rhythmLead1Property());
		bindBidirectionalWhenDisplayed(rhythm2x1Pane.rhythm2Property(), restingEcgModel.rhythmLead2Property());
		return rhythm2x1Pane;
	}

	private SequenceRhythmPane createSequencePane(TimeLine timeline) {
		// Passing the rhythm pane's TimeLine keeps the two panes on one time axis.
		SequenceRhythmPane sequencePane = new SequenceRhythmPane(timeline, restingEcgModel.rhythmAmplitudeProperty(),
				restingEcgModel.rhythmSpeedProperty());
		register(sequencePane);

		bindWhenDisplayed(sequencePane.sampleDataProperty(), restingEcgModel.filteredRhythmSampleDataProperty());
		bindWhenDisplayed(sequencePane.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);

		bindWhenDisplayed(sequencePane.leadConfigProperty(), restingEcgModel.leadconfigProperty());
		bindWhenDisplayed(sequencePane.filteringProperty(), restingEcgModel.filteringProperty());
		return sequencePane;
	}

	private void connectTools(Rhythm2x1Pane rhythm2x1Pane, SequenceRhythmPane sequencePane) {
		// Turning the magnifier on or off in either pane does the same in the other.
		sequencePane.getMagnifierTool().selectedProperty()
				.bindBidirectional(rhythm2x1Pane.getMagnifierTool().selectedProperty());
		// only one of the two measure layers is shown at a time
		sequencePane.getMeasureTool().getMeasureLayer().visibleProperty()
				.addListener((observable, oldValue, newValue) -> {
					// When this layer turns visible, the rhythm pane's layer is hidden. The rhythm
					// pane's listener then sees false and does nothing, so the two listeners do
					// not loop.
					if (newValue) {
						rhythm2x1Pane.getMeasureTool().getMeasureLayer().setVisible(false);
					}
				});
		rhythm2x1Pane.getMeasureTool().getMeasureLayer().visibleProperty()
				.addListener((observable, oldValue, newValue) -> {
					if (newValue) {
						sequencePane.getMeasureTool().getMeasureLayer().setVisible(false);
					}
				});
		// Scroll events over the sequence pane are handled with the rhythm pane's scale-change
		// tool, because the sequence pane has no scale tool in the left column.
		sequencePane.setOnScroll(new WaveWidgetScrollHandler(rhythm2x1Pane.getScaleChangeTool()));
	}

}
