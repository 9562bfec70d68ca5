/*
 * Builds the ETM Sport interpretation screen: a header with a measurement node and an
 * interpretation editor, above a stack of two result panes, one per athlete algorithm. All parts
 * read the shared IRestingEcgModel. Each pane's visibility follows the model's interpretation
 * algorithm, so at most one of them shows at a time. The text block list, the template list and
 * the reinterpretation flag belong to this view and are handed to the editor when the content is
 * created. The handler from setReinterpretationHandler therefore has to be set before onCreate
 * runs.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze;

import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.recg.ui.EtmSport2017Pane;
import ch.schiller.recording.recg.ui.EtmSportPane;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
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
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import javax.annotation.Nullable;

/**
 * View for interpretation with ETM Sport algorithm.
 *
 */
public final class EtmSportView extends ActivityView implements IInterpretationEditorView {

	/**
	 * The same list instance is passed to the InterpretationEditor in onCreate, so blocks added
	 * through getTextBlocks are the ones it receives.
	 */
	private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
	private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
	/**
	 * Passed to the editor along with the handler, so callers of reinterpretationDisabledProperty
	 * work on the same property the editor holds.
	 */
	private final BooleanProperty reinterpretationDisabled = new SimpleBooleanProperty();
	private final IRestingEcgModel restingEcgModel;
	/**
	 * Handed to the measurement node as the view to open on a remeasure command.
	 */
	private final ViewType remeasureViewType;
	/**
	 * Stays null until setReinterpretationHandler is called. onCreate reads it only once, so a
	 * later call does not reach an editor that is already built.
	 */
	@Nullable
	private EventHandler<ActionEvent> reinterpretationHandler;

	/**
	 * Constructor.
	 *
	 * @param navigator
	 * @param viewType
	 * @param remeasureViewType
	 * 		view type, which is triggered on remeasure command
	 * @param restingEcgModel
	 */
	public EtmSportView(Navigator navigator, ViewType viewType, ViewType remeasureViewType, IRestingEcgModel restingEcgModel) {
		super(navigator, viewType, ESchillerIcon.ETM_SPORT.createIconLabel());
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
		EtmSportPane etmSportPane = new EtmSportPane(restingEcgModel);
		// Visible only while the model's algorithm equals Athlete. With Athlete2017 the other pane
		// shows instead, and with any other algorithm both stay hidden.
		bindWhenDisplayed(etmSportPane.visibleProperty(), restingEcgModel.interpretationAlgorithmProperty().isEqualTo(EInterpretationAlgorithm.Athlete));
		register(etmSportPane);

		EtmSport2017Pane etmSport2017Pane = new EtmSport2017Pane(restingEcgModel);
		bindWhenDisplayed(etmSport2017Pane.visibleProperty(), restingEcgModel.interpretationAlgorithmProperty().isEqualTo(EInterpretationAlgorithm.Athlete2017));
		register(etmSport2017Pane);

		// Both measurement properties are bound, so the node gets the original values and the
		// edited values side by side.
		RestingEcgMeasurementNode measurementNode = new RestingEcgMeasurementNode(getNavigator(), remeasureViewType, false);
		bindWhenDisplayed(measurementNode.originalMeasurementsProperty(), restingEcgModel.originalMeasurementsProperty());
		bindWhenDisplayed(measurementNode.measurementsProperty(), restingEcgModel.measurementsProperty());
		register(measurementNode);

		InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, restingEcgModel, SemaRegionalSettings.DATE_FORMAT,
				SemaRegionalSettings.TIME_FORMAT);
		// Reads the handler field at this moment, so the value held at creation time is the one
		// the editor gets.
		interpretationEditor.setReinterpretationAction(reinterpretationHandler, reinterpretationDisabled);
		register(interpretationEditor);

		ContentHeader contentHeader = new ContentHeader();
		contentHeader.getNodes().addAll(measurementNode, interpretationEditor);

		// Both panes share one StackPane cell, and only the visible one shows because their
		// visibility conditions exclude each other.
		return new ContentSplitPane(contentHeader, new StackPane(etmSportPane, etmSport2017Pane));
	}

}
