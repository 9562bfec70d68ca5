/*
 * Shows the averaged SaEcg signals and the filtered X/Y/Z signals side by side in two
 * SaEcgAveragesPane instances, beneath a header holding measurements and an interpretation editor.
 * Each pane's amplitude and speed are two-way bound to the model, so scale changes land in the
 * model and are reset there by the activity on resume. Line width, grid colour and font size
 * follow global display settings. The panes share one magnifier state, and showing a measure layer
 * on one hides it on the other. onCreate must run before onResume, which reads the averages pane.
 */
package ch.schiller.semaft.activity.recording.saecg.analyze;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.saecg.ISaEcgModel;
import ch.schiller.recording.saecg.analyze.SaEcgAveragesPane;
import ch.schiller.recording.saecg.analyze.SaEcgMeasurementNode;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.saecg.SaEcgScaleSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.util.Arrays;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public final class SaEcgAverageView extends ActivityView implements IInterpretationEditorView
{
	/**
	 * Filled by the activity through content bindings and handed to the interpretation editor in
	 * onCreate.
	 */
	private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
	private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();

	private final ISaEcgModel saecgModel;
	/**
	 * Stored because onResume needs it; it stays null until onCreate has run.
	 */
	private SaEcgAveragesPane averagesPane;

	public SaEcgAverageView(final Navigator navigator, final ViewType viewType, final ISaEcgModel saecgModel)
	{
		super(navigator, viewType, ESchillerIcon.ECG_A.createIconLabel());

		this.saecgModel = saecgModel;
	}

	@Override
	public ObservableList<ITextBlock> getTextBlocks()
	{
		return this.textBlocks;
	}

	@Override
	public ObservableList<InterpretationTemplate> getTemplates()
	{
		return this.templates;
	}

	@Override
	protected Region onCreate()
	{
		this.averagesPane = createAveragesPane();
		register(this.averagesPane);

		// Differs from the averages pane by passing true to the constructor, showing filtered data
		// and having a fixed signal list.
		final SaEcgAveragesPane filteredPane = createFilteredPane();
		register(filteredPane);

		final HBox contentBox = new HBox(this.averagesPane, filteredPane);
		// Equal grow priority makes the two panes share the extra horizontal space.
		HBox.setHgrow(this.averagesPane, Priority.ALWAYS);
		HBox.setHgrow(filteredPane, Priority.ALWAYS);

		connectTools(this.averagesPane, filteredPane);

		final SaEcgMeasurementNode measurementNode = new SaEcgMeasurementNode();
		bindWhenDisplayed(measurementNode.measurementsProperty(), this.saecgModel.measurementsProperty());
		bindWhenDisplayed(measurementNode.masterleadProperty(), this.saecgModel.masterleadProperty());
		bindWhenDisplayed(measurementNode.polarityProperty(), this.saecgModel.polarityProperty());

		final InterpretationEditor interpretationEditor = new InterpretationEditor(this.textBlocks, this.templates, this.saecgModel, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
		register(interpretationEditor);

		final ContentHeader contentHeader = new ContentHeader();
		contentHeader.getNodes().addAll(measurementNode, interpretationEditor);

		// Only the filtered pane's magnifier is offered, because the averages pane's magnifier
		// state is bound to it in connectTools.
		final VBox toolbar = new VBox(this.averagesPane.getScaleChangeTool(), filteredPane.getScaleChangeTool(), filteredPane.getMagnifierTool());
		// In BorderPane(center, top, right, bottom, left) the panes sit in the centre and the
		// toolbar on the left.
		return new ContentSplitPane(contentHeader, new BorderPane(contentBox, null, null, null, toolbar));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Recomputed on every resume from the lead configuration's corresponding XYZ signals, so a
		// lead configuration change between visits is picked up.
		this.averagesPane.setSignalList(this.saecgModel.leadConfigProperty().get().getCorrespondingXyzSignals());
	}

	private SaEcgAveragesPane createAveragesPane()
	{
		// Amplitude and speed choices come from the scale settings, and false marks this as the
		// unfiltered pane.
		final SaEcgAveragesPane pane = new SaEcgAveragesPane(SaEcgScaleSettings.AVERAGE_AMPLITUDE.getSettingValues(),
				SaEcgScaleSettings.AVERAGE_SPEED.getSettingValues(),
				false);
		pane.addMeasurementTool();
		pane.addMagnifierTool();

		bindBidirectionalWhenDisplayed(pane.amplitudeProperty(), this.saecgModel.averageAmplitudeProperty());
		bindBidirectionalWhenDisplayed(pane.speedProperty(), this.saecgModel.averageSpeedProperty());

		bindWhenDisplayed(pane.fontSizeProperty(), FontSettings.SMALL_SIZE_MM);
		bindWhenDisplayed(pane.leadLineWidthProperty(), EcgDisplaySettings.LEAD_LINE_WIDTH);
		bindWhenDisplayed(pane.gridColorProperty(), EcgDisplaySettings.GRID_COLOR);
		bindWhenDisplayed(pane.gridColorLightnessProperty(), EcgDisplaySettings.GRID_COLOR_LIGHTNESS);

		// The averages pane draws averageDataProperty, while the filtered pane below draws
		// filteredDataProperty.
		bindWhenDisplayed(pane.sampleDataProperty(), this.saecgModel.averageDataProperty());
		return pane;
	}

	private SaEcgAveragesPane createFilteredPane()
	{
		final SaEcgAveragesPane pane = new SaEcgAveragesPane(SaEcgScaleSettings.FILTERED_AMPLITUDE.getSettingValues(),
				SaEcgScaleSettings.FILTERED_SPEED.getSettingValues(),
				true);
		pane.addMeasurementTool();
		pane.addMagnifierTool();

		bindBidirectionalWhenDisplayed(pane.amplitudeProperty(), this.saecgModel.filteredAmplitudeProperty());
		bindBidirectionalWhenDisplayed(pane.speedProperty(), this.saecgModel.filteredSpeedProperty());

		bindWhenDisplayed(pane.fontSizeProperty(), FontSettings.SMALL_SIZE_MM);
		bindWhenDisplayed(pane.leadLineWidthProperty(), EcgDisplaySettings.LEAD_LINE_WIDTH);
		bindWhenDisplayed(pane.gridColorProperty(), EcgDisplaySettings.GRID_COLOR);
		bindWhenDisplayed(pane.gridColorLightnessProperty(), EcgDisplaySettings.GRID_COLOR_LIGHTNESS);

		bindWhenDisplayed(pane.sampleDataProperty(), this.saecgModel.filteredDataProperty());

		// The filtered pane always shows the three filtered X, Y and Z signals, independent of the
		// lead configuration.
		pane.setSignalList(Arrays.asList(EECGSignal.SAECG_X_FILTERED, EECGSignal.SAECG_Y_FILTERED, EECGSignal.SAECG_Z_FILTERED));
		return pane;
	}

	private void connectTools(final SaEcgAveragesPane averagesPane, final SaEcgAveragesPane filteredPane)
	{
		// One-way bind: toggling the filtered magnifier toggles both, and setting the averages
		// magnifier directly would fail because JavaFX rejects setting a bound property.
		averagesPane.getMagnifierTool().selectedProperty().bind(filteredPane.getMagnifierTool().selectedProperty());

		// The listeners make the measure layers mutually exclusive: when one becomes visible the
		// other is hidden, while hiding a layer changes nothing on the other pane.
		averagesPane.getMeasurementTool().getMeasureLayer().visibleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue)
			{
				filteredPane.getMeasurementTool().getMeasureLayer().setVisible(false);
			}
		});
		filteredPane.getMeasurementTool().getMeasureLayer().visibleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue)
			{
				averagesPane.getMeasurementTool().getMeasureLayer().setVisible(false);
			}
		});
	}
}
