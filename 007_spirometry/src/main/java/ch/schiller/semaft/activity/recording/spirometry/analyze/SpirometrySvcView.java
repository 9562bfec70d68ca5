/*
 * Shows slow vital capacity trials as a volume-over-time chart by filling in what the abstract
 * analyze view asks for: the SVC flow signal, the pre and post step types, and the model's SVC
 * measurements, samples and best-trial indices. It also asks for a quality node and a reference
 * tool. On resume it refreshes the table data as well as the stroke styles. createCharts builds
 * the one VtChart, binds its series to the samples and the data type and its scale to the model's
 * svcMvv properties, and keeps the trial selection tool in step with the series. vtChart is set
 * only in createCharts, so that call must come before onResume or onPause.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.spiro.ESpirometryDataType;
import ch.schiller.recording.spiro.ESpirometryTableType;
import ch.schiller.recording.spiro.ISpirometryModel;
import ch.schiller.recording.spiro.chart.ESpirometryChartType;
import ch.schiller.recording.spiro.chart.VtChart;
import ch.schiller.semaft.settings.spirometry.SpirometryScaleSettings;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.ColumnConstraints;

/**
 * The SVC view to show a slow vital capacity.
 */
public final class SpirometrySvcView extends AbstractSpirometryAnalyzeView implements IInterpretationEditorView {
	/**
	 * Created in createCharts and used afterwards by onResume, onPause and the chart's data
	 * listener.
	 */
	private VtChart vtChart;

	/**
	 * Creates a new instance of this class.
	 * @param navigator the {@link Navigator} instance used for navigation actions.
	 * @param viewType the type of application sub view to display.
	 * @param spiroModel the {@link ISpirometryModel} used as view model
	 */
	public SpirometrySvcView(final Navigator navigator, final ViewType viewType, final ISpirometryModel spiroModel) {
		super(navigator, viewType, ESchillerIcon.SPIRO_SVC, spiroModel);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Stroke styles are reapplied to the series already in the chart, since no data change
		// happens on resume to trigger the listener.
		updateStrokeStyles(vtChart.getData());
		// Also refreshes the table data on resume.
		updateTableData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The empty list reaches the data listener, which takes its else branch and so clears the
		// trial selection tool as well.
		vtChart.setData(FXCollections.emptyObservableList());
	}

	@Override
	ISignal getFlowSignal() {
		return EECGSignal.SPIRO_SVC_FLOW;
	}

	@Override
	ESpirometryStepType getPreStepType() {
		return ESpirometryStepType.Pre_SVC;
	}

	@Override
	ESpirometryStepType getPostStepType() {
		return ESpirometryStepType.Post_SVC;
	}

	@Override
	ObservableList<IImmutableMeasurementSet> getPreMeasurements() {
		return getSpiroModel().getPreSvcMeasurements();
	}

	@Override
	ObservableList<IImmutableMeasurementSet> getPostMeasurements() {
		return getSpiroModel().getPostSvcMeasurements();
	}

	@Override
	ObservableList<IImmutableSampleList2D> getPreSamples() {
		return getSpiroModel().getPreSvcSamples();
	}

	@Override
	ObservableList<IImmutableSampleList2D> getPostSamples() {
		return getSpiroModel().getPostSvcSamples();
	}

	@Override
	ReadOnlyIntegerProperty bestPreTrialIndexProperty() {
		return getSpiroModel().bestPreSvcTrialIndexProperty();
	}

	@Override
	ReadOnlyIntegerProperty bestPostTrialIndexProperty() {
		return getSpiroModel().bestPostSvcTrialIndexProperty();
	}

	@Override
	boolean addQualityNode() {
		// Asks the base view to add a quality node for SVC.
		return true;
	}

	@Override
	SpirometryScaleChangeTool createScaleChangeTool() {
		final SpirometryScaleChangeTool tool = new SpirometryScaleChangeTool();
		// The options are the SVC/MVV scale settings; adding them rebuilds the tool's menu.
		tool.getVolumes().addAll(SpirometryScaleSettings.SVC_MVV_VOLUME.getSettingValues());
		tool.getTimes().addAll(SpirometryScaleSettings.SVC_MVV_TIME.getSettingValues());

		// These are the same model properties the MVV view binds to, so both views share one
		// volume and one time scale.
		bindBidirectionalWhenDisplayed(tool.selectedVolumeProperty(), getSpiroModel().svcMvvVolumeProperty());
		bindBidirectionalWhenDisplayed(tool.selectedTimeProperty(), getSpiroModel().svcMvvTimeProperty());
		return tool;
	}

	@Override
	boolean addReferenceTool() {
		// Asks the base view to add the reference tool for SVC.
		return true;
	}

	@Override
	Node[] createCharts(final SpirometryScaleChangeTool scaleChangeTool,
						final TrialSelectionTool trialSelectionTool) {
		// create the v-t-chart and bind it everything needed
		vtChart = new VtChart();
		vtChart.simulationDataProperty().bind(simulationDataProperty());
		// Scroll events over the chart are passed to a handler built around the scale tool.
		vtChart.addEventHandler(ScrollEvent.SCROLL, new SpirometryChartScrollHandler(scaleChangeTool));

		vtChart.dataProperty().addListener((observable, oldValue, newValue) -> {
			// each time the data is changed, put the trial nodes to the back
			vtChart.getData().forEach(series -> series.getNode().toBack());
			// In Post mode the last series is kept out of the trial list: with three series, only
			// the first two go to the trial selection tool. The isEmpty check prevents subList(0,
			// -1) on an empty list.
			if (dataTypeProperty().get() == ESpirometryDataType.Post && !vtChart.getData().isEmpty()) {
				// in post mode, add all but the last series
				//noinspection unchecked
				trialSelectionTool.getData().setAll(vtChart.getData().subList(0, vtChart.getData().size() - 1));
			} else {
				//noinspection unchecked
				trialSelectionTool.getData().setAll(vtChart.getData());
			}
			// Runs after each data change, the empty list from onPause included.
			updateStrokeStyles(vtChart.getData());
		});

		// bind the data series of the chart to all the relevant properties of this view
		// use Bindings.createObjectBinding to check for dependencies
		bindWhenDisplayed(vtChart.dataProperty(), Bindings.createObjectBinding(
			() -> createDataSeries(ESpirometryChartType.VT),
			dataTypeProperty(), getPreSamples(), getPostSamples())
		);

		// bind dpi and volume and time scale
		bindWhenDisplayed(
			vtChart.dpiXProperty(),
			CanvasUtils.dpiXProperty()
		);
		bindWhenDisplayed(
			vtChart.dpiYProperty(),
			CanvasUtils.dpiYProperty()
		);

		// The volume enum is mapped to its integer for the chart, and the binding is recomputed
		// whenever svcMvvVolumeProperty changes.
		bindWhenDisplayed(
			vtChart.volumeProperty(),
			Bindings.createIntegerBinding(() -> getSpiroModel().svcMvvVolumeProperty().get().getVolume(), getSpiroModel().svcMvvVolumeProperty())
		);
		// Same mapping for the time scale, driven by svcMvvTimeProperty.
		bindWhenDisplayed(
			vtChart.timeProperty(),
			Bindings.createIntegerBinding(() -> getSpiroModel().svcMvvTimeProperty().get().getTime(), getSpiroModel().svcMvvTimeProperty())
		);

		// One chart only, which fills the single column from getColumnConstraints.
		return new Node[] {vtChart};
	}

	@Override
	List<ColumnConstraints> getColumnConstraints() {
		final ColumnConstraints cc = UIUtils.newColConstraint(100);
		return Arrays.asList(cc);
	}

	@Override
	List<ESpirometryTableType> getTableTypes() {
		// Only the SVC result table is listed.
		return Arrays.asList(ESpirometryTableType.SVC);
	}
}
