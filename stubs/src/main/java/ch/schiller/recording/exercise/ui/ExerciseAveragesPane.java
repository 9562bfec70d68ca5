package ch.schiller.recording.exercise.ui;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.wavewidget.CenteredDataController;
import ch.schiller.fx.components.wavewidget.layer.AmplitudeSlopeLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layer.WaveWidgetScrollHandler;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;

// Replacement for the missing library type ch.schiller.recording.exercise.ui.ExerciseAveragesPane, written from its callers:
// the average beats of a stage, one curve per lead, with the reference beat at rest drawn behind them, the J point line
// and the ST values, and the tools to zoom, magnify and measure.
public class ExerciseAveragesPane extends BorderPane implements ILifecycleComponent
{
    private static final Color REFERENCE_COLOR = Color.web("#55aaff");
    /** Room at the foot for the average legend: a line of text at the largest display size. */
    private static final double LEGEND_HEIGHT = 30;

    private final ObjectProperty<EWaveWidgetAmplitude> amplitude;
    private final ObjectProperty<EWaveWidgetSpeed> speed;
    private final WaveDataWidget widget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);
    private final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory = DefaultCurveLayerFactory.offlineFactory();
    private final DefaultCurveLayerFactory<ECGCurveLayer> referenceLayerFactory = DefaultCurveLayerFactory.offlineFactory();
    private final CurveGroupLayer referenceGroup = new CurveGroupLayer(false, EScaleUnit.Mm_Per_Millivolt);
    private final GridLayerLayout layout;
    private final GridLayerLayout referenceLayout;
    private final CenteredDataController controller = new CenteredDataController(widget.getCurveGroup());
    private final CenteredDataController referenceController = new CenteredDataController(referenceGroup);
    private final ScaleChangeTool scaleChangeTool = new ScaleChangeTool();
    private final MagnifierTool magnifierTool = new MagnifierTool();
    private final MeasurementTool measureTool = new MeasurementTool(3.0);
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();
    private final ObjectProperty<EJPoint> jPoint = new SimpleObjectProperty<>(EJPoint.J60);
    private final BooleanProperty referenceVisible = new SimpleBooleanProperty(true);
    private final List<ISignal> signals = new ArrayList<>();
    private final int columnCount;
    private int rotation;
    private boolean isoelectricLine;

    public ExerciseAveragesPane(ObjectProperty<EWaveWidgetAmplitude> amplitude, ObjectProperty<EWaveWidgetSpeed> speed,
        List<EWaveWidgetAmplitude> amplitudes, List<EWaveWidgetSpeed> speeds)
    {
        this(amplitude, speed, amplitudes, speeds, 4);
    }

    protected ExerciseAveragesPane(ObjectProperty<EWaveWidgetAmplitude> amplitude, ObjectProperty<EWaveWidgetSpeed> speed,
        List<EWaveWidgetAmplitude> amplitudes, List<EWaveWidgetSpeed> speeds, int columnCount)
    {
        this.amplitude = amplitude;
        this.speed = speed;
        this.columnCount = Math.max(1, columnCount);
        getStyleClass().add("wavewidget");
        layout = new GridLayerLayout(widget.getCurveGroup(), curveLayerFactory, this.columnCount, 3);
        widget.getCurveGroup().setCurveLayerLayout(layout);
        widget.getCurveGroup().setMetaDataInfoVisible(false);
        referenceGroup.mmPerSecondProperty().bind(widget.getCurveGroup().mmPerSecondProperty());
        referenceGroup.mmPerYProperty().bind(widget.getCurveGroup().mmPerYProperty());
        referenceGroup.setMetaDataInfoVisible(false);
        referenceLayerFactory.setLeadColor(REFERENCE_COLOR);
        referenceLayerFactory.setShowLeadName(false);
        referenceLayerFactory.leadLineWidthProperty().bind(curveLayerFactory.leadLineWidthProperty());
        referenceLayout = new GridLayerLayout(referenceGroup, referenceLayerFactory, this.columnCount, 3);
        referenceGroup.setCurveLayerLayout(referenceLayout);
        // the views lay the average legend over the foot of this pane: the last row's ST values end above it
        final Insets padding = new Insets(5, 5, LEGEND_HEIGHT, 5);
        layout.setPadding(padding);
        referenceLayout.setPadding(padding);
        widget.getLayeredCanvas().addLayer(EDepthOrder.BACKGROUND.getLayerZ(), referenceGroup);
        referenceGroup.visibleProperty().bind(referenceVisible);
        // the J point line and the ST values of each average, above the curves
        final AmplitudeSlopeLayer amplitudeSlopeLayer = new AmplitudeSlopeLayer(widget.getCurveGroup());
        amplitudeSlopeLayer.jPointProperty().bind(jPoint);
        amplitudeSlopeLayer.measurementsProperty().bind(measurements);
        widget.getLayeredCanvas().addLayer(1000, amplitudeSlopeLayer);
        scaleChangeTool.getAmplitudes().addAll(amplitudes);
        scaleChangeTool.getSpeeds().addAll(speeds);
        scaleChangeTool.installOn(widget, false);
        magnifierTool.installOn(widget, false);
        measureTool.installOn(widget, true);
        widget.setOnScroll(new WaveWidgetScrollHandler(scaleChangeTool));
        final InvalidationListener leads = observable -> updateSignals();
        leadOrder.addListener(leads);
        leadConfig.addListener(leads);
        setCenter(widget);
    }

    public ObjectProperty<IImmutableSampleList2D> sampleDataProperty()
    {
        return controller.sampleDataProperty();
    }

    public ObjectProperty<IImmutableSampleList2D> referenceSampleDataProperty()
    {
        return referenceController.sampleDataProperty();
    }

    public ObjectProperty<ELeadOrder> leadOrderProperty()
    {
        return leadOrder;
    }

    public ObjectProperty<ELeadConfiguration> leadConfigProperty()
    {
        return leadConfig;
    }

    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty()
    {
        return measurements;
    }

    public ObjectProperty<EJPoint> jPointProperty()
    {
        return jPoint;
    }

    public ObjectProperty<ELineWidth> leadLineWidthProperty()
    {
        return curveLayerFactory.leadLineWidthProperty();
    }

    public BooleanProperty referenceVisibleProperty()
    {
        return referenceVisible;
    }

    public ObjectProperty<EGridColor> gridColorProperty()
    {
        return widget.gridColorProperty();
    }

    public ObjectProperty<EGridColorLightness> gridColorLightnessProperty()
    {
        return widget.gridColorLightnessProperty();
    }

    public DoubleProperty fontSizeProperty()
    {
        return widget.getCurveGroup().fontSizeProperty();
    }

    public MeasurementTool getMeasureTool()
    {
        return measureTool;
    }

    public MagnifierTool getMagnifierTool()
    {
        return magnifierTool;
    }

    public ScaleChangeTool getScaleChangeTool()
    {
        return scaleChangeTool;
    }

    /** Whether the base line (the PR level) is to be shown with the beats; the curves are centred on it. */
    public void showIsoelectricLine(boolean show)
    {
        isoelectricLine = show;
    }

    public boolean isIsoelectricLineShown()
    {
        return isoelectricLine;
    }

    /** Shows the leads one row further down the list. */
    public void rotateLeadsUp()
    {
        rotation++;
        updateSignals();
    }

    public void rotateLeadsDown()
    {
        rotation--;
        updateSignals();
    }

    @Override
    public void onResume()
    {
        scaleChangeTool.selectedAmplitudeProperty().bindBidirectional(amplitude);
        scaleChangeTool.selectedSpeedProperty().bindBidirectional(speed);
        updateSignals();
    }

    @Override
    public void onPause()
    {
        scaleChangeTool.selectedAmplitudeProperty().unbindBidirectional(amplitude);
        scaleChangeTool.selectedSpeedProperty().unbindBidirectional(speed);
    }

    private void updateSignals()
    {
        signals.clear();
        if (leadConfig.get() != null)
        {
            signals.addAll(leadConfig.get().getSignals(leadOrder.get() == null ? ELeadOrder.STANDARD : leadOrder.get()));
        }
        final int rows = Math.max(1, (int) Math.ceil(signals.size() / (double) columnCount));
        layout.setRowCount(rows);
        referenceLayout.setRowCount(rows);
        if (!signals.isEmpty())
        {
            Collections.rotate(signals, rotation * columnCount % signals.size());
        }
        layout.setSignalList(new ArrayList<>(signals));
        referenceLayout.setSignalList(new ArrayList<>(signals));
    }
}
