/*
 * Builds the exercise summary screen from a stack of three step tables, an ST max label, summary,
 * ST trend and lactate charts, an interpretation editor and a column of side tools. Most widget
 * properties are tied to the shared SemaExerciseEcgModel or to settings through the inherited
 * bind...WhenDisplayed helpers, so tables, charts and tools read and write the same model state.
 * One edit toggle switches editability of the summary pane, the charts and all three tables
 * together. onResume resets that toggle and restores the stored split divider, and onStop empties
 * the tables' step map and event list. A double-click on the summary chart or on a step table row
 * stores a start time in the model, then navigates to the first navigable rhythm or step view for
 * the current recording type.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.wavewidget.ChartScaleChangeTool;
import ch.schiller.fx.components.wavewidget.tool.SelectJPointTool;
import ch.schiller.fx.components.wavewidget.tool.SelectSingleLeadTool;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.exercise.ExerciseBorgUpdater;
import ch.schiller.recording.exercise.ExerciseHrUpdater;
import ch.schiller.recording.exercise.ExerciseSpO2Updater;
import ch.schiller.recording.exercise.ExerciseVesUpdater;
import ch.schiller.recording.exercise.acquire.chart.LactateChart;
import ch.schiller.recording.exercise.acquire.chart.LactateChartLegend;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTable;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTableRow;
import ch.schiller.recording.exercise.analyze.steptable.STMaxLabel;
import ch.schiller.recording.exercise.analyze.sttrendchart.STTrendChart;
import ch.schiller.recording.exercise.analyze.summarychart.EExerciseSummaryChartScale;
import ch.schiller.recording.exercise.analyze.summarychart.ESTTrendChartScale;
import ch.schiller.recording.exercise.analyze.summarychart.ExerciseSummaryChart;
import ch.schiller.recording.exercise.analyze.summarychart.ExerciseSummaryChartLegend;
import ch.schiller.recording.exercise.analyze.summarychart.SummaryTrendChartLegend;
import ch.schiller.recording.exercise.ui.ExerciseSummary;
import ch.schiller.semaft.activity.recording.ergospirometry.analyze.EErgoSpirometryAnalyzeViews;
import ch.schiller.semaft.activity.recording.exercise.review.EExerciseEcgReviewViews;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.contentheader.IContentHeaderNode;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.function.Consumer;

import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public final class SummaryView extends ActivityView implements IInterpretationEditorView
{
	/**
	 * The same list instances returned by getTextBlocks and getTemplates are passed to the
	 * InterpretationEditor in onCreate, so content added through the getters is what the editor
	 * works with.
	 */
	private final ObservableList<ITextBlock> textBlocks = javafx.collections.FXCollections.observableArrayList();
	private final ObservableList<InterpretationTemplate> templates = javafx.collections.FXCollections.observableArrayList();
	private final SemaExerciseEcgModel exerciseEcgModel;
	/**
	 * These fields are assigned only in onCreate, so onResume and onStop rely on onCreate having
	 * run first; they are kept because onResume resets the button and divider and onStop clears
	 * the tables.
	 */
	private SplitPane centerSplitPane;
	private ExerciseStepTable bicycleTable;
	private ExerciseStepTable treadmillTable;
	private ExerciseStepTable medicationTable;
	private ToggleButton editTableButton;

	public SummaryView(Navigator navigator, ViewType viewType, SemaExerciseEcgModel exerciseEcgModel)
	{
		super(navigator, viewType, ESchillerIcon.COMPASS.createIconLabel());
		this.exerciseEcgModel = exerciseEcgModel;
	}

	@Override
	public ObservableList<ITextBlock> getTextBlocks()
	{
		return textBlocks;
	}

	@Override
	public ObservableList<InterpretationTemplate> getTemplates()
	{
		return templates;
	}

	@Override
	protected Region onCreate()
	{
		// This one lead tool is shared: its selected signal feeds every step table, the ST trend
		// chart and its legend, and it is also bound both ways to the model's first rhythm lead.
		SelectSingleLeadTool selectLeadTool = new SelectSingleLeadTool();
		bindWhenDisplayed(selectLeadTool.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
		bindWhenDisplayed(selectLeadTool.leadConfigurationProperty(), exerciseEcgModel.leadconfigProperty());
		bindBidirectionalWhenDisplayed(selectLeadTool.selectedSignalProperty(), exerciseEcgModel.rhythmLead1Property());

		// The J-point tool both selects the model's J point and shares its list of available J
		// points with the model, bound both ways.
		SelectJPointTool selectJPointTool = new SelectJPointTool();
		bindBidirectionalWhenDisplayed(selectJPointTool.selectedJPointProperty(), exerciseEcgModel.jPointProperty());
		bindContentBidirectionalWhenDisplayed(selectJPointTool.getAvailableJPoints(), exerciseEcgModel.getJPoints());

		// Order matters here: the summary pane, charts and legends must exist before the edit
		// button, whose listener captures them, and the button must exist before the tables,
		// because configureTable adds a listener to it.
		ExerciseSummary summaryPane = createSummaryPane();
		ExerciseSummaryChart summaryChart = createSummaryChart();
		register(summaryChart);

		ExerciseSummaryChartLegend summaryChartLegend = new ExerciseSummaryChartLegend();

		SummaryTrendChartLegend stTrendChartLegend = createSummaryTrendChartLegend(selectLeadTool, selectJPointTool);
		STTrendChart stTrendChart = createSTTrendChart(selectLeadTool);
		register(stTrendChart);

		LactateChartLegend lactateChartLegend = new LactateChartLegend();
		LactateChart lactateChart = new LactateChart(exerciseEcgModel);
		// A click on the lactate chart opens its own lactate dialog.
		lactateChart.setOnMouseClicked(lactateChart::showLactateDialog);
		register(lactateChart);

		editTableButton = createEditTableButton(summaryPane, summaryChart, summaryChartLegend, stTrendChart, stTrendChartLegend, lactateChart);
		editTableButton.setId("EditTableButton");

		bicycleTable = createBicycleStepTable(selectLeadTool);
		configureTable(bicycleTable, editTableButton);
		register(bicycleTable);

		treadmillTable = createTreadmillStepTable(selectLeadTool);
		configureTable(treadmillTable, editTableButton);
		register(treadmillTable);

		medicationTable = createMedicationStepTable(selectLeadTool);
		configureTable(medicationTable, editTableButton);
		register(medicationTable);

		// The three tables lie on top of each other; each one's visibility is bound to a different
		// exercise type, so at most one shows at a time.
		StackPane stepTableStack = new StackPane(bicycleTable, treadmillTable, medicationTable);
		VBox.setVgrow(stepTableStack, Priority.ALWAYS);

		STMaxLabel stMaxLabel = new STMaxLabel(exerciseEcgModel.stMaxReferenceBinding(), exerciseEcgModel.jPointProperty());
		// The label shows only while it has text, and because managed follows visible, a hidden
		// label takes no height in its VBox.
		stMaxLabel.visibleProperty().bind(stMaxLabel.textProperty().isNotNull());
		stMaxLabel.managedProperty().bind(stMaxLabel.visibleProperty());

		VBox chartNodes = new VBox(summaryChartLegend, summaryChart, stTrendChartLegend, stTrendChart, lactateChartLegend, lactateChart);
		// The summary and ST trend charts share any extra height, while the legends and the
		// lactate chart keep their preferred height.
		VBox.setVgrow(summaryChartLegend, Priority.NEVER);
		VBox.setVgrow(stTrendChartLegend, Priority.NEVER);
		VBox.setVgrow(summaryChart, Priority.ALWAYS);
		VBox.setVgrow(stTrendChart, Priority.ALWAYS);
		VBox.setVgrow(lactateChartLegend, Priority.NEVER);
		VBox.setVgrow(lactateChart, Priority.NEVER);

		centerSplitPane = new SplitPane();
		// Adding two items gives the split pane exactly one divider, which is why index 0 is used
		// below and in onResume.
		centerSplitPane.getItems().addAll(new VBox(stepTableStack, stMaxLabel), chartNodes);
		// The divider position runs from 0 to 1 and is truncated to an int when stored, e.g. 0.437
		// becomes 43.
		addListenerWhenDisplayed(centerSplitPane.getDividers().get(0).positionProperty(), (obs, oldValue, newValue) ->
		{
			// Persist the divider position as a percentage
			ExerciseGeneralSettings.SUMMARY_VIEW_SPLIT_FACTOR.set((int) (100 * centerSplitPane.getDividers().get(0).getPosition()));
		});

		InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, exerciseEcgModel, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
		register(interpretationEditor);
		ContentHeader contentHeader = new ContentHeader();
		contentHeader.getNodes().addAll(interpretationEditor);

		// BorderPane's argument order is center, top, right, bottom, left, so the summary pane
		// sits above the split pane and the tool column is on the left.
		ContentSplitPane contentSplitPane = new ContentSplitPane(contentHeader, new BorderPane(centerSplitPane, summaryPane, null, null, new VBox(createChartScaleChangeTool(), selectLeadTool, selectJPointTool, editTableButton)));
		contentSplitPane.getStyleClass().add("exercise-summary-view");
		return contentSplitPane;
	}

	@Override
	public void onResume()
	{
		// Clearing the toggle fires the edit listeners only if it was selected, which ends table
		// cell editing and turns off editing in every table, chart and the summary pane.
		editTableButton.setSelected(false);
		super.onResume();
		// The stored percentage is turned back into a fraction, e.g. 43 gives 0.43; any precision
		// lost when it was truncated stays lost.
		centerSplitPane.getDividers().get(0).positionProperty().set(ExerciseGeneralSettings.SUMMARY_VIEW_SPLIT_FACTOR.get() / 100.0);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Clear step map and event list of the tables
		bicycleTable.stepMapProperty().set(null);
		bicycleTable.eventListProperty().set(null);
		treadmillTable.stepMapProperty().set(null);
		treadmillTable.eventListProperty().set(null);
		medicationTable.stepMapProperty().set(null);
		medicationTable.eventListProperty().set(null);
	}

	private ExerciseSummary createSummaryPane()
	{
		// The event list is bound both ways, so edits made in the summary pane write back to the
		// model's latest event list; the other properties are only read from the model or
		// settings.
		ExerciseSummary pane = new ExerciseSummary(true);
		bindWhenDisplayed(pane.hrXBpUnitProperty(), ExerciseGeneralSettings.HR_X_BP_UNIT);
		bindBidirectionalWhenDisplayed(pane.eventListProperty(), exerciseEcgModel.latestEventListProperty());
		bindWhenDisplayed(pane.measurementsProperty(), exerciseEcgModel.measurementsProperty());
		bindWhenDisplayed(pane.indicationProperty(), exerciseEcgModel.indicationProperty());
		bindWhenDisplayed(pane.weightProperty(), exerciseEcgModel.recordingWeightProperty());
		return pane;
	}

	private ExerciseSummaryChart createSummaryChart()
	{
		ExerciseSummaryChart chart = new ExerciseSummaryChart(exerciseEcgModel);
		// Double-clicks are passed to switchToRhythmView together with the chart, which needs the
		// chart's axes to turn the click position into a time.
		chart.setOnDoubleClick(e -> switchToRhythmView(chart, e));
		return chart;
	}

	/**
	 * All three step table factories share the same bindings; they differ only in the table class,
	 * the layout taken from settings and the exercise type that makes the table visible.
	 */
	private BicycleStepTable createBicycleStepTable(SelectSingleLeadTool selectLeadTool)
	{
		BicycleStepTable table = new BicycleStepTable(ExerciseStepTableSettings.BICYCLE_TABLE_LAYOUT);
		bindStepTable(table, selectLeadTool);
		bindWhenDisplayed(table.speedUnitProperty(), SemaRegionalSettings.SPEED_UNIT);
		bindWhenDisplayed(table.visibleProperty(), exerciseEcgModel.exerciseTypeProperty().isEqualTo(EExerciseType.Bicycle));
		return table;
	}

	private TreadmillStepTable createTreadmillStepTable(SelectSingleLeadTool selectLeadTool)
	{
		TreadmillStepTable table = new TreadmillStepTable(ExerciseStepTableSettings.TREADMILL_TABLE_LAYOUT);
		bindStepTable(table, selectLeadTool);
		bindWhenDisplayed(table.speedUnitProperty(), SemaRegionalSettings.SPEED_UNIT);
		bindWhenDisplayed(table.visibleProperty(), exerciseEcgModel.exerciseTypeProperty().isEqualTo(EExerciseType.Treadmill));
		return table;
	}

	private MedicationStepTable createMedicationStepTable(SelectSingleLeadTool selectLeadTool)
	{
		MedicationStepTable table = new MedicationStepTable(ExerciseStepTableSettings.MEDICATION_TABLE_LAYOUT);
		bindStepTable(table, selectLeadTool);
		bindWhenDisplayed(table.speedUnitProperty(), SemaRegionalSettings.SPEED_UNIT);
		bindWhenDisplayed(table.visibleProperty(), exerciseEcgModel.exerciseTypeProperty().isEqualTo(EExerciseType.Medication));
		return table;
	}

	private void configureTable(ExerciseStepTable stepTable, ToggleButton editButton)
	{
		// One listener is added per table. On leaving edit mode, edit(-1, null) runs before
		// setEditable(false), and requestLayout asks for a new layout pass after the mode change.
		editButton.selectedProperty().addListener((observable, oldValue, newValue) ->
		{
			if (!newValue)
			{
				stepTable.edit(-1, null);
			}
			stepTable.setEditable(newValue);
			stepTable.requestLayout();
		});
		// The updaters receive the model's properties, so value changes made in the table go back
		// into the model's step map; heart rate and Borg changes also get the latest event list,
		// and heart rate changes also get the measurements and patient weight.
		stepTable.setOnHrChange(new ExerciseHrUpdater(exerciseEcgModel.latestEventListProperty(), exerciseEcgModel.stepMapProperty(), exerciseEcgModel.measurementsProperty(), exerciseEcgModel.patientWeightProperty()));
		stepTable.setOnVesChange(new ExerciseVesUpdater(exerciseEcgModel.stepMapProperty()));
		stepTable.setOnBorgChange(new ExerciseBorgUpdater(exerciseEcgModel.latestEventListProperty(), exerciseEcgModel.stepMapProperty()));
		stepTable.setOnSpO2Change(new ExerciseSpO2Updater(exerciseEcgModel.stepMapProperty()));
		// Each table gets its own double-click function, so that function can check whether its
		// own table is in edit mode.
		stepTable.setOnDoubleClick(new StepTableDoubleClickFunction(stepTable, exerciseEcgModel));
	}

	private void bindStepTable(ExerciseStepTable stepTable, SelectSingleLeadTool selectLeadTool)
	{
		// These are the bindings shared by all step tables: J point, ST max reference, step map
		// and event list come from the model, and the lead comes from the shared lead tool.
		bindWhenDisplayed(stepTable.jPointProperty(), exerciseEcgModel.jPointProperty());
		bindWhenDisplayed(stepTable.leadProperty(), selectLeadTool.selectedSignalProperty());
		bindWhenDisplayed(stepTable.eventListProperty(), exerciseEcgModel.latestEventListProperty());
		bindWhenDisplayed(stepTable.stepMapProperty(), exerciseEcgModel.stepMapProperty());
		bindWhenDisplayed(stepTable.stMaxReferenceProperty(), exerciseEcgModel.stMaxReferenceBinding());
	}

	private STTrendChart createSTTrendChart(SelectSingleLeadTool selectLeadTool)
	{
		STTrendChart chart = new STTrendChart(exerciseEcgModel, false);
		// Registering an event filter rather than a handler means the chart listener sees each
		// click in the capture phase, before handlers on the chart itself run.
		chart.addEventFilter(MouseEvent.MOUSE_CLICKED, new STTrendChartMouseListener(chart, exerciseEcgModel));
		chart.getStyleClass().add("summary-sttrendchart");
		// Managed and visible both follow SHOW_ST_TREND, so when the setting is off the hidden
		// chart gives its height to the other charts; the legend below is handled the same way.
		bindWhenDisplayed(chart.managedProperty(), ExerciseGeneralSettings.SHOW_ST_TREND);
		bindWhenDisplayed(chart.visibleProperty(), ExerciseGeneralSettings.SHOW_ST_TREND);
		bindWhenDisplayed(chart.leadProperty(), selectLeadTool.selectedSignalProperty());
		return chart;
	}

	private SummaryTrendChartLegend createSummaryTrendChartLegend(SelectSingleLeadTool selectLeadTool, SelectJPointTool selectJPointTool)
	{
		SummaryTrendChartLegend legend = new SummaryTrendChartLegend(true);
		bindWhenDisplayed(legend.managedProperty(),ExerciseGeneralSettings.SHOW_ST_TREND);
		bindWhenDisplayed(legend.visibleProperty(),ExerciseGeneralSettings.SHOW_ST_TREND);
		bindWhenDisplayed(legend.leadProperty(), selectLeadTool.selectedSignalProperty());
		bindWhenDisplayed(legend.jPointProperty(), selectJPointTool.selectedJPointProperty());
		return  legend;
	}

	private ChartScaleChangeTool<EExerciseSummaryChartScale,ESTTrendChartScale> createChartScaleChangeTool()
	{
		// Scale 1 holds the summary chart scales and scale 2 the ST trend scales; each list gets
		// every enum value, and the two selections are bound both ways to the model's chart scale
		// properties.
		ChartScaleChangeTool<EExerciseSummaryChartScale,ESTTrendChartScale> tool = new ChartScaleChangeTool(EExerciseSummaryChartScale.getComparator(),ESTTrendChartScale.getComparator());
		tool.getScale1Values().setAll(EExerciseSummaryChartScale.values());
		tool.getScale2Values().setAll(ESTTrendChartScale.values());

		bindBidirectionalWhenDisplayed(tool.selectedScale1Property(), exerciseEcgModel.summaryChartScaleProperty());
		bindBidirectionalWhenDisplayed(tool.selectedScale2Property(), exerciseEcgModel.stTrendChartScaleProperty());
		return tool;
	}

	private ToggleButton createEditTableButton(ExerciseSummary summary, ExerciseSummaryChart summaryChart, ExerciseSummaryChartLegend summaryChartLegend, STTrendChart stTrendChart, SummaryTrendChartLegend stTrendChartLegend, LactateChart lactateChart)
	{
		ToggleButton button = new ToggleButton(null, ESchillerIcon.EDIT.createIconLabel());
		button.getStyleClass().add("sidebar-tool");
		button.setFocusTraversable(false);
		// This one listener switches the summary pane, both charts with their legends and the
		// lactate chart in step; the tables get their own listeners in configureTable.
		button.selectedProperty().addListener((observable, oldValue, newValue) ->
		{
			summary.setEditable(newValue);
			summaryChart.editableProperty().set(newValue);
			summaryChartLegend.setEditing(newValue);
			stTrendChart.editableProperty().set(newValue);
			stTrendChartLegend.setEditing(newValue);
			lactateChart.editableProperty().set(newValue);
		});
		// The button is disabled whenever the model reports it is not editable.
		bindWhenDisplayed(button.disableProperty(), exerciseEcgModel.editableBinding().not());
		return button;
	}

	private void switchToRhythmView(ExerciseSummaryChart summaryChart, MouseEvent mouseEvent)
	{
		// The offsets are the axis origins relative to the chart's origin, measured in scene
		// coordinates, and the mouse coordinates are compared against them as chart-local values.
		double offsetX = summaryChart.getXAxis().localToScene(0, 0).getX() - summaryChart.localToScene(0, 0).getX();
		double offsetY = summaryChart.getYAxis().localToScene(0, 0).getY() - summaryChart.localToScene(0, 0).getY();

		// Clicks left or right of the x axis, or above or below the y axis span, are ignored, so
		// only clicks inside the plot area navigate.
		if (mouseEvent.getX() < offsetX || mouseEvent.getX() > offsetX + summaryChart.getXAxis().getWidth())
		{
			return;
		}
		if (mouseEvent.getY() < offsetY || mouseEvent.getY() > offsetY + summaryChart.getYAxis().getHeight())
		{
			return;
		}
		double location = mouseEvent.getX() - offsetX;
		// The time scale assumes the x axis starts at zero. For example, with an upper bound of
		// 1200 and a width of 600 px, each pixel is 2 units, so a click 150 px into the axis gives
		// a start time of 300.
		double timePerPixel = summaryChart.getXAxis().getUpperBound() / summaryChart.getXAxis().getWidth();

		ViewType doubleClickTarget;
		StateMachine machine = ServiceLookup.lookup(StateMachine.class);
		// Only ExerciseECG and ErgoSpirometry recordings are handled, and any other type throws.
		// The candidate views are tried in the order given, with analyze views before review views
		// for ExerciseECG, and the first navigable one wins.
		switch (exerciseEcgModel.recordingTypeProperty().get())
		{
			case ExerciseECG:
				doubleClickTarget = machine.findFirstNavigateableViewType(EExerciseEcgAnalyzeViews.Rhythm1xNView, EExerciseEcgAnalyzeViews.Rhythm2xNView, EExerciseEcgReviewViews.Rhythm1xNView, EExerciseEcgReviewViews.Rhythm2xNView);
				break;
			case ErgoSpirometry:
				doubleClickTarget = machine.findFirstNavigateableViewType(EErgoSpirometryAnalyzeViews.Rhythm1xNView, EErgoSpirometryAnalyzeViews.Rhythm2xNView);
				break;
			default:
				throw new IllegalStateException("Unsupported recording type: " + exerciseEcgModel.recordingTypeProperty().get());
		}
		// A null target means none of the candidate views can be navigated to, and then the
		// double-click does nothing.
		if (doubleClickTarget != null)
		{
			int startTime = (int) Math.round(location * timePerPixel);
			exerciseEcgModel.setNextViewStartTime(startTime);
			machine.getNavigator().navigateTo(doubleClickTarget);
		}
	}

	/**
	 * Turns a double-clicked step row into navigation to a step view that starts at that step's
	 * start time. While its table is in edit mode, a double-click is ignored, so editing a row
	 * never leaves the view.
	 */
	private static class StepTableDoubleClickFunction implements Consumer<ExerciseStepTableRow>
	{
		private final ExerciseStepTable table;
		private final SemaExerciseEcgModel model;

		public StepTableDoubleClickFunction(ExerciseStepTable table, SemaExerciseEcgModel model)
		{
			this.table = table;
			this.model = model;
		}

		@Override
		public void accept(ExerciseStepTableRow row)
		{
			if (table.isEditable())
			{
				return;
			}

			ViewType doubleClickTarget;
			StateMachine machine = ServiceLookup.lookup(StateMachine.class);
			// Step views are tried in order (average, sequential, the two rhythm views, then
			// measurements), and for ExerciseECG the analyze views come before the review views.
			// Any other recording type throws.
			switch (model.recordingTypeProperty().get())
			{
				case ExerciseECG:
					doubleClickTarget = machine.findFirstNavigateableViewType(EExerciseEcgAnalyzeViews.StepAverageView, EExerciseEcgAnalyzeViews.StepSequentialView, EExerciseEcgAnalyzeViews.StepRhythm1xNView, EExerciseEcgAnalyzeViews.StepRhythm2xNView, EExerciseEcgAnalyzeViews.StepMeasurementsView
							, EExerciseEcgReviewViews.StepAverageView, EExerciseEcgReviewViews.StepSequentialView, EExerciseEcgReviewViews.StepRhythm1xNView, EExerciseEcgReviewViews.StepRhythm2xNView, EExerciseEcgReviewViews.StepMeasurementsView);
					break;
				case ErgoSpirometry:
					doubleClickTarget = machine.findFirstNavigateableViewType(EErgoSpirometryAnalyzeViews.StepAverageView, EErgoSpirometryAnalyzeViews.StepSequentialView, EErgoSpirometryAnalyzeViews.StepRhythm1xNView, EErgoSpirometryAnalyzeViews.StepRhythm2xNView, EErgoSpirometryAnalyzeViews.StepMeasurementsView);
					break;
				default:
					throw new IllegalStateException("Unsupported recording type: " + model.recordingTypeProperty().get());
			}
			if (doubleClickTarget != null)
			{
				// The row's start time is passed unchanged to the model as the next view's start
				// time.
				int stepStartTime = row.getStartTime();
				model.setNextViewStartTime(stepStartTime);
				machine.getNavigator().navigateTo(doubleClickTarget);
			}
		}
	}
}
