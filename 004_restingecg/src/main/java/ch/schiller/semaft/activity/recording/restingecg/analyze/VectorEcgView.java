/*
 * Shows the vector ECG graphic below a header that holds the measurements and the interpretation
 * editor, all reading the shared IRestingEcgModel. onCreate builds the parts, ties the pane's grid
 * color, grid lightness and line width to the ECG display settings, and keeps the pane for
 * onResume. Each time the view resumes, onResume sets the pane's font size from the font settings.
 * The editor's lists and reinterpretation flag belong to this view and are given to the editor at
 * creation, so setReinterpretationHandler has to come before onCreate.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze;

import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.recording.recg.ui.vectorecg.VectorEcgPane;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.layout.Region;

import javax.annotation.Nullable;

/**
 * View for vector ecg graphic with textual interpretation.
 *
 */
public final class VectorEcgView extends ActivityView implements IInterpretationEditorView {

	/**
	 * The same list instance is given to the InterpretationEditor, so blocks added through
	 * getTextBlocks are the ones it receives.
	 */
	private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
	private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
	private final BooleanProperty reinterpretationDisabled = new SimpleBooleanProperty();
	private final IRestingEcgModel restingEcgModel;
	/**
	 * Null until setReinterpretationHandler is called; onCreate reads it only once.
	 */
	private @Nullable EventHandler<ActionEvent> reinterpretationHandler;
	/**
	 * Assigned only in onCreate. onResume dereferences it, so onCreate has to have run first.
	 */
	private VectorEcgPane vectorEcgPane;

	/**
	 * Constructor.
	 *
	 * @param navigator
	 * @param restingEcgModel
	 */
	public VectorEcgView(Navigator navigator, IRestingEcgModel restingEcgModel) {
		super(navigator, ERestingEcgAnalyzeViews.VectorEcgView, ESchillerIcon.XYZ_VECTOR.createIconLabel());
		this.restingEcgModel = restingEcgModel;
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
		// The view's own type is passed as the remeasure target, unlike EtmSportView, which takes
		// its target from the constructor.
		RestingEcgMeasurementNode measurementNode = new RestingEcgMeasurementNode(getNavigator(), ERestingEcgAnalyzeViews.VectorEcgView, false);
		bindWhenDisplayed(measurementNode.originalMeasurementsProperty(), restingEcgModel.originalMeasurementsProperty());
		bindWhenDisplayed(measurementNode.measurementsProperty(), restingEcgModel.measurementsProperty());
		register(measurementNode);

		InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, restingEcgModel, SemaRegionalSettings.DATE_FORMAT,
				SemaRegionalSettings.TIME_FORMAT);
		// The handler is read once here, so setting it afterwards does not change this editor.
		interpretationEditor.setReinterpretationAction(reinterpretationHandler, reinterpretationDisabled);
		register(interpretationEditor);

		ContentHeader contentHeader = new ContentHeader();
		contentHeader.getNodes().addAll(measurementNode, interpretationEditor);

		// Kept in a field, unlike the header parts, because onResume needs it again.
		vectorEcgPane = new VectorEcgPane(restingEcgModel, true, true);
		// Grid color, grid lightness and line width come from EcgDisplaySettings instead of being
		// fixed here.
		bindWhenDisplayed(vectorEcgPane.gridColorProperty(), EcgDisplaySettings.GRID_COLOR);
		bindWhenDisplayed(vectorEcgPane.gridColorLightnessProperty(), EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
		bindWhenDisplayed(vectorEcgPane.lineWidthProperty(), EcgDisplaySettings.LEAD_LINE_WIDTH);
		register(vectorEcgPane);

		return new ContentSplitPane(contentHeader, vectorEcgPane);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The font size is set rather than bound, so a changed small font setting takes effect at
		// the next resume.
		vectorEcgPane.fontSizeProperty().set(FontSettings.getSmallFontSizeInMM());
	}
}
