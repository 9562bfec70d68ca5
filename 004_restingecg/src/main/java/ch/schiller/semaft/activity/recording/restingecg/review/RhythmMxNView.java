/*
 * Shows a rhythm strip pane in the M×N arrangement given by viewLayout, below a header that holds
 * a measurement node and an interpretation editor. onCreate builds these nodes, binds them to the
 * resting ECG model through bindWhenDisplayed and registers each with the view. onPause clears the
 * pane's sample data. The text blocks, templates, reinterpretation handler and disabled flag live
 * here so callers can set them through IInterpretationEditorView. The handler is read only once,
 * when onCreate runs.
 */
package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.RestingEcgMeasurementNode;
import ch.schiller.semaft.recording.review.ERhythmMxNViewLayout;
import ch.schiller.semaft.recording.review.RhythmMxNPane;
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
import javafx.scene.Node;
import javafx.scene.layout.Region;

import javax.annotation.Nullable;

public class RhythmMxNView extends ActivityView implements IInterpretationEditorView {
	private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
	private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
	private final BooleanProperty reinterpretationDisabled = new SimpleBooleanProperty();
	private final IRestingEcgModel restingEcgModel;
	private final ViewType remeasureViewType;
	@Nullable
	private EventHandler<ActionEvent> reinterpretationHandler;
	private final ERhythmMxNViewLayout viewLayout;
	/**
	 * Assigned only in onCreate. onPause dereferences it, so onPause relies on onCreate having run
	 * first.
	 */
	private RhythmMxNPane rhythmMxNPane;

	public RhythmMxNView(Navigator navigator, ViewType viewType, ViewType remeasureViewType, Node graphic,
			IRestingEcgModel restingEcgModel, ERhythmMxNViewLayout viewLayout) {
		super(navigator, viewType, graphic);
		this.restingEcgModel = restingEcgModel;
		this.remeasureViewType = remeasureViewType;
		this.viewLayout = viewLayout;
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

		RestingEcgMeasurementNode measurementNode = new RestingEcgMeasurementNode(getNavigator(), remeasureViewType, false);
		// The node gets both the original and the current measurements from the model, each bound
		// only while the view is displayed.
		bindWhenDisplayed(measurementNode.originalMeasurementsProperty(), restingEcgModel.originalMeasurementsProperty());
		bindWhenDisplayed(measurementNode.measurementsProperty(), restingEcgModel.measurementsProperty());
		register(measurementNode);

		InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, restingEcgModel,
				SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
		// The handler and the shared disabled flag are passed here once. Later changes to
		// reinterpretationDisabled reach the editor through the same property object.
		interpretationEditor.setReinterpretationAction(reinterpretationHandler, reinterpretationDisabled);
		register(interpretationEditor);

		ContentHeader contentHeader = new ContentHeader();
		contentHeader.getNodes().addAll(measurementNode, interpretationEditor);

		// The amplitude and speed properties go in directly rather than through bindWhenDisplayed.
		// The RESTING_ECG scale settings supply the amplitude and speed setting values the pane is
		// built with.
		rhythmMxNPane = new RhythmMxNPane(null, viewLayout, restingEcgModel.rhythmAmplitudeProperty(),
				restingEcgModel.rhythmSpeedProperty(), restingEcgModel.measurementsProperty(),
				RestingEcgScaleSettings.RHYTHM_AMPLITUDE.getSettingValues(),
				RestingEcgScaleSettings.RHYTHM_SPEED.getSettingValues());

		// EMarker.PM_TRIGGER is added to the pane's displayed markers, so these marks are drawn
		// along with the strips.
		rhythmMxNPane.getDisplayedMarkers().addAll(EMarker.PM_TRIGGER);

		bindWhenDisplayed(rhythmMxNPane.filteringProperty(), restingEcgModel.filteringProperty());
		bindWhenDisplayed(rhythmMxNPane.leadConfigurationProperty(), restingEcgModel.leadconfigProperty());
		bindWhenDisplayed(rhythmMxNPane.sampleDataProperty(), restingEcgModel.filteredRhythmSampleDataProperty());
		// Lead order comes from the global ECG setting rather than from the recording model.
		bindWhenDisplayed(rhythmMxNPane.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
		register(rhythmMxNPane);

		// The header and the rhythm pane go into a ContentSplitPane, header first.
		return new ContentSplitPane(contentHeader, rhythmMxNPane);
	}

	@Override
	public void onPause() {
		// The base pause logic runs first. Then the sample data is set to null, and
		// bindWhenDisplayed is relied on to supply it again when the view is shown.
		super.onPause();
		// release the displayed sample data while the view is not shown
		rhythmMxNPane.sampleDataProperty().set(null);
	}

}
