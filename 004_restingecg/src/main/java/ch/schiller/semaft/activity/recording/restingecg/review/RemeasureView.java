/*
 * Builds a review screen that shows a measurement panel and an interpretation editor in a header
 * above a lead display pane, all fed from one resting ECG model. The owning activity fills the
 * text block and template lists and supplies the reinterpretation handler and disabled flag
 * through the interpretation editor interface. onCreate then hands those same objects to the
 * editor. Because the handler field is read once inside onCreate, a handler set after that call
 * never reaches the editor. Arrow and page keys rotate the displayed leads.
 */
package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.RestingEcgMeasurementNode;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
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
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.layout.Region;

import javax.annotation.Nullable;

/**
 * View for remeasuring resting ECG data, with measurements and an interpretation editor.
 *
 */
public final class RemeasureView extends ActivityView implements IInterpretationEditorView {
	/**
	 * The same list instance is returned by getTextBlocks and passed to the editor, so outside
	 * code fills it in place and must not expect a replacement to be seen.
	 */
	private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
	private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
	/**
	 * Exposed through reinterpretationDisabledProperty so the activity can bind it, and passed to
	 * the editor to switch off its reinterpretation action while true.
	 */
	private final BooleanProperty reinterpretationDisabled = new SimpleBooleanProperty();

	private final IRestingEcgModel restingEcgModel;

	/**
	 * Stays null until setReinterpretationHandler is called; whatever it holds when onCreate runs
	 * is what the editor receives.
	 */
	@Nullable
	private EventHandler<ActionEvent> reinterpretationHandler;

	/**
	 * Creates an instance of {@link RemeasureView}
	 *
	 * @param navigator     navigator to perform navigation in, cannot be null
	 * @param type          type of the view, cannot be null
	 * @param restingEcgModel data model of the resting ecg, cannot be null
	 */
	public RemeasureView(final Navigator navigator, final ViewType type, IRestingEcgModel restingEcgModel) {
		super(navigator, type, ESchillerIcon.REMEASUREMENT.createIconLabel());
		this.restingEcgModel = restingEcgModel;
	}

	protected Region onCreate() {
		final RestingEcgMeasurementNode measurementNode = new RestingEcgMeasurementNode(getNavigator(), getViewType(), false);
		bindWhenDisplayed(measurementNode.originalMeasurementsProperty(), restingEcgModel.originalMeasurementsProperty());
		bindWhenDisplayed(measurementNode.measurementsProperty(), restingEcgModel.measurementsProperty());
		register(measurementNode);
		final InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, restingEcgModel,
				SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
		// The handler is passed by value, so assigning a new one through
		// setReinterpretationHandler later leaves the editor with the old one.
		interpretationEditor.setReinterpretationAction(reinterpretationHandler, reinterpretationDisabled);
		register(interpretationEditor);
		final ContentHeader contentHeader = new ContentHeader();
		contentHeader.getNodes().addAll(measurementNode, interpretationEditor);

		final RemeasurePane remeasurePane = new RemeasurePane(restingEcgModel);
		bindWhenDisplayed(remeasurePane.leadConfigurationProperty(), restingEcgModel.leadconfigProperty());
		// Lead order comes from the general ECG settings, while the lead configuration comes from
		// the model.
		bindWhenDisplayed(remeasurePane.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
		register(remeasurePane);

		// register accelerators
		getAccelerators().put(new KeyCodeCombination(KeyCode.UP), remeasurePane::rotateLeadsUp);
		// UP and PAGE_UP both call rotateLeadsUp, and DOWN and PAGE_DOWN both call
		// rotateLeadsDown.
		getAccelerators().put(new KeyCodeCombination(KeyCode.DOWN), remeasurePane::rotateLeadsDown);
		getAccelerators().put(new KeyCodeCombination(KeyCode.PAGE_UP), remeasurePane::rotateLeadsUp);
		getAccelerators().put(new KeyCodeCombination(KeyCode.PAGE_DOWN), remeasurePane::rotateLeadsDown);

		// The header with measurements and editor forms one side of the split and the lead pane
		// the other.
		return new ContentSplitPane(contentHeader, remeasurePane);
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
	public void setReinterpretationHandler(final EventHandler<ActionEvent> handler) {
		this.reinterpretationHandler = handler;
	}

	@Override
	public BooleanProperty reinterpretationDisabledProperty() {
		return reinterpretationDisabled;
	}

}
