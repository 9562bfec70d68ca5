package ch.schiller.recording.exercise.ui;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.fx.components.wavewidget.TimeLineDataController;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layer.WaveWidgetScrollHandler;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.tool.HeartrateIntervalSupplier;
import ch.schiller.fx.components.wavewidget.tool.IntervalTool;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.fx.components.wavewidget.tool.SelectJPointTool;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

// Replacement for the missing library type ch.schiller.recording.exercise.ui.StepRhythmMxNPane, written from its callers: the
// rhythm of a stage, all leads in the given number of columns, with a time line, and the tools to scale, measure,
// magnify, measure intervals and choose the J point.
public class StepRhythmMxNPane extends BorderPane implements ILifecycleComponent
{
    private final IExerciseEcgModel model;
    private final int columnCount;
    private final WaveDataWidget widget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);
    private final TimeLine timeLine = new TimeLine();
    private final TimeLineDataController controller = new TimeLineDataController(widget.getCurveGroup(), timeLine);
    private final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory = DefaultCurveLayerFactory.offlineFactory();
    private final GridLayerLayout layout;
    private final ScaleChangeTool scaleChangeTool = new ScaleChangeTool();
    private final MeasurementTool measureTool = new MeasurementTool(3.0);
    private final MagnifierTool magnifierTool = new MagnifierTool();
    private final IntervalTool intervalTool;
    private final SelectJPointTool jPointTool = new SelectJPointTool();
    private final VBox tools = new VBox(4, scaleChangeTool);
    private final ObjectProperty<ELeadConfiguration> leadConfiguration = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final BooleanProperty filtering = new SimpleBooleanProperty();
    private final ObservableList<EMarker> displayedMarkers = FXCollections.observableArrayList();
    private final ObjectProperty<IImmutableMeasurementSet> stepMeasurements = new SimpleObjectProperty<>();

    public StepRhythmMxNPane(int columnCount, IExerciseEcgModel model, List<EWaveWidgetAmplitude> amplitudes, List<EWaveWidgetSpeed> speeds)
    {
        this.model = model;
        this.columnCount = Math.max(1, columnCount);
        getStyleClass().add("wavewidget");
        layout = new GridLayerLayout(widget.getCurveGroup(), curveLayerFactory, this.columnCount, 6);
        widget.getCurveGroup().setCurveLayerLayout(layout);
        scaleChangeTool.getAmplitudes().addAll(amplitudes);
        scaleChangeTool.getSpeeds().addAll(speeds);
        scaleChangeTool.installOn(widget, false);
        intervalTool = new IntervalTool(new HeartrateIntervalSupplier(stepMeasurements));
        widget.setOnScroll(new WaveWidgetScrollHandler(scaleChangeTool));
        final Label filteringLabel = new Label();
        filteringLabel.getStyleClass().add("filtering-label");
        filteringLabel.visibleProperty().bind(filtering);
        filteringLabel.setMouseTransparent(true);
        setCenter(new StackPane(widget, filteringLabel));
        setBottom(timeLine);
        setLeft(tools);
        displayedMarkers.addListener((ListChangeListener<EMarker>) change ->
            curveLayerFactory.addMarkersToDisplay(displayedMarkers.toArray(new EMarker[0])));
        final InvalidationListener leads = observable -> updateSignals();
        leadConfiguration.addListener(leads);
        leadOrder.addListener(leads);
    }

    public ObjectProperty<IImmutableSampleList2D> sampleDataProperty()
    {
        return controller.sampleDataProperty();
    }

    public ObjectProperty<ELeadConfiguration> leadConfigurationProperty()
    {
        return leadConfiguration;
    }

    public ObjectProperty<ELeadOrder> leadOrderProperty()
    {
        return leadOrder;
    }

    public BooleanProperty filteringProperty()
    {
        return filtering;
    }

    public ObjectProperty<EJPoint> jPointProperty()
    {
        return jPointTool.selectedJPointProperty();
    }

    public ObservableList<EJPoint> getJPoints()
    {
        return jPointTool.getAvailableJPoints();
    }

    public ObjectProperty<EGridColor> gridColorProperty()
    {
        return widget.gridColorProperty();
    }

    public ObjectProperty<EGridColorLightness> gridColorLightnessProperty()
    {
        return widget.gridColorLightnessProperty();
    }

    public ObjectProperty<ELineWidth> leadLineWidthProperty()
    {
        return curveLayerFactory.leadLineWidthProperty();
    }

    public DoubleProperty leadFontSizeProperty()
    {
        return curveLayerFactory.leadFontSizeProperty();
    }

    /** The sample markers drawn on the curves. */
    public ObservableList<EMarker> getDisplayedMarkers()
    {
        return displayedMarkers;
    }

    public void addMeasurementTool()
    {
        measureTool.installOn(widget, true);
    }

    public void addMagnifierTool()
    {
        magnifierTool.installOn(widget, false);
        tools.getChildren().add(magnifierTool);
    }

    public void addIntervalTool()
    {
        intervalTool.installOn(widget, false);
        tools.getChildren().add(intervalTool);
    }

    @Override
    public void onResume()
    {
        scaleChangeTool.selectedAmplitudeProperty().bindBidirectional(model.rhythmAmplitudeProperty());
        scaleChangeTool.selectedSpeedProperty().bindBidirectional(model.rhythmSpeedProperty());
        stepMeasurements.bind(model.getStepModel().measurementsProperty());
        intervalTool.measurementsProperty().bind(stepMeasurements);
        if (!tools.getChildren().contains(jPointTool))
        {
            tools.getChildren().add(jPointTool);
        }
        updateSignals();
    }

    @Override
    public void onPause()
    {
        scaleChangeTool.selectedAmplitudeProperty().unbindBidirectional(model.rhythmAmplitudeProperty());
        scaleChangeTool.selectedSpeedProperty().unbindBidirectional(model.rhythmSpeedProperty());
        intervalTool.measurementsProperty().unbind();
        stepMeasurements.unbind();
    }

    private void updateSignals()
    {
        final ELeadConfiguration configuration = leadConfiguration.get();
        final List<ISignal> signals = configuration == null ? List.of()
            : configuration.getSignals(leadOrder.get() == null ? ELeadOrder.STANDARD : leadOrder.get());
        layout.setRowCount(Math.max(1, (int) Math.ceil(signals.size() / (double) columnCount)));
        layout.setSignalList(signals);
    }
}
