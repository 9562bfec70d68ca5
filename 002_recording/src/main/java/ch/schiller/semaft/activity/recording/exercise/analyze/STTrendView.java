package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.LeadSetLayout;
import ch.schiller.ecg.LeadSetLayouts;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.wavewidget.ChartScaleChangeTool;
import ch.schiller.fx.components.wavewidget.tool.SelectJPointTool;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.recording.exercise.analyze.sttrendchart.STTrendChart;
import ch.schiller.recording.exercise.analyze.sttrendchart.STTrendChartLegend;
import ch.schiller.recording.exercise.analyze.summarychart.ESTTrendChartScale;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.util.HashSet;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * View to display the leads in ST-Trend chart view.
 */
public final class STTrendView extends ActivityView {

	private final IExerciseEcgModel exerciseEcgModel;
	private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>();
	private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>();
	/**
	 * Charts currently placed in chartGrid, tracked so they can be removed, paused and resumed
	 * together. Their order does not matter because each chart's cell is fixed when it is added.
	 */
	private final Set<STTrendChart> charts = new HashSet<>();
	private final GridPane chartGrid = new GridPane();

	public STTrendView(Navigator navigator, ViewType viewType, SemaExerciseEcgModel exerciseEcgModel) {
		super(navigator, viewType, ESchillerIcon.LINE_CHART.createIconLabel());
		this.exerciseEcgModel = exerciseEcgModel;
	}

	@Override
	protected Region onCreate() {
		// --- Listen to properties that trigger re-layout of charts
		leadConfig.addListener((o, oldV, newV) -> createCharts());
		// The listeners are registered before the bindings, so values delivered by the bindings
		// also build the grid.
		leadOrder.addListener((o, oldV, newV) -> createCharts());
		bindWhenDisplayed(leadConfig, exerciseEcgModel.leadconfigProperty());
		bindWhenDisplayed(leadOrder, EcgGeneralSettings.LEAD_ORDER);

		// J-Point tool
		/*
		 * Select JPoint and connect to model
		 */
		SelectJPointTool jpointSelectorTool = new SelectJPointTool();
		bindBidirectionalWhenDisplayed(jpointSelectorTool.selectedJPointProperty(), exerciseEcgModel.jPointProperty());
		bindContentBidirectionalWhenDisplayed(jpointSelectorTool.getAvailableJPoints(), exerciseEcgModel.getJPoints());

		/*
		 * Scale change tool
		 */
		ChartScaleChangeTool<ESTTrendChartScale, ?> zoomButton = new ChartScaleChangeTool<>(ESTTrendChartScale.getComparator(), null);
		zoomButton.getScale1Values().setAll(ESTTrendChartScale.values());
		bindBidirectionalWhenDisplayed(zoomButton.selectedScale1Property(), exerciseEcgModel.stTrendChartScaleProperty());

		// Put together the tools, chartgrid, and legend
		BorderPane content;
		content = new BorderPane();
		content.getStyleClass().add("wavewidget");
		content.setLeft(new VBox(zoomButton, jpointSelectorTool));
		content.setCenter(chartGrid);
		content.setBottom(new STTrendChartLegend());

		return content;
	}

	/**
	 * Re-creates the layout of ST-Trend charts. In the first step, the layout is generated from the lead configuration and lead order.
	 * Then, the charts receive their assigned data from the {@link IExerciseEcgModel}.
	 */
	private void createCharts() {
		// Just an easy way to update the grid:
		// Detach everything, destroy, and then re-create the charts
		chartGrid.getChildren().removeAll(charts);
		// Removed charts are paused before they are dropped, so none stays resumed after it leaves
		// the grid.
		charts.forEach(STTrendChart::onPause);
		charts.clear();

		// Get the current layout. If the lead configuration or order are not yet set, then abort the setup
		final ELeadConfiguration lc = leadConfig.get();
		final ELeadOrder lo = leadOrder.get();
		// Returning here leaves the grid empty until both values are known.
		if (lc == null || lc == ELeadConfiguration.UNDEFINED || lo == null) {
			return;
		}

		// The current layout guideline: >15 leads -> 4 rows, otherwise 3 rows
		final int numrows = lc.getLeadGroup().getNumberOfLeads() > 15 ? 4 : 3;
		// Row count example: a lead group of 15 leads gives 3 rows, and one of 16 leads gives 4
		// rows.
		final LeadSetLayout ls = LeadSetLayouts.layoutByRowCount(lc, lo, numrows);

		for (int r = 0; r < numrows; r++) {
			int c = 0;
			for (ISignal s : ls.getSignalsForRow(r)) {
				STTrendChart chart = new STTrendChart(exerciseEcgModel, true);
				chart.addEventFilter(MouseEvent.MOUSE_CLICKED, new STTrendChartMouseListener(chart, exerciseEcgModel));
				chart.leadProperty().set(s);
				charts.add(chart);
				// Each new chart is resumed at once, because the view's own onResume only reaches
				// charts that existed at that time.
				chart.onResume();
				// c restarts at 0 for every row, so the rows of the layout may differ in length.
				chartGrid.add(chart, c++, r);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		charts.forEach(STTrendChart::onResume);
	}

	@Override
	public void onPause() {
		super.onPause();
		charts.forEach(STTrendChart::onPause);
	}

}
