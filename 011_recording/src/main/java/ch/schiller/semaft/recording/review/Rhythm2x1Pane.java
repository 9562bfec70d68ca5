package ch.schiller.semaft.recording.review;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.fx.components.wavewidget.ICurveGroupController;
import ch.schiller.fx.components.wavewidget.TimeLineDataController;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.EVerticalAlign;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layer.WaveWidgetScrollHandler;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.tool.HeartrateIntervalSupplier;
import ch.schiller.fx.components.wavewidget.tool.IntervalTool;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.fx.components.wavewidget.tool.SelectMultipleLeadsTool;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

/**
 * Panel for displaying two leads one after the other in a 2x1 fashion.
 */
public class Rhythm2x1Pane extends BorderPane implements ILifecycleComponent {

    /**
     * Stays UNDEFINED until set from outside. The select lead tool sees it only while resumed,
     * through the binding in onResume.
     */
    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final BooleanProperty filtering = new SimpleBooleanProperty(false);
    /**
     * UNDEFINED until a lead is chosen, either from outside or through the select lead tool.
     */
    private final ObjectProperty<ISignal> rhythm1 = new SimpleObjectProperty<>(ISignal.UNDEFINED);
    private final ObjectProperty<ISignal> rhythm2 = new SimpleObjectProperty<>(ISignal.UNDEFINED);

    private final ScaleChangeTool scaleChangeTool;
    private final MagnifierTool magnifierTool;
    private final MeasurementTool measureTool = new MeasurementTool(3.0);
    private final SelectMultipleLeadsTool selectLeadTool = new SelectMultipleLeadsTool(2);
    private final IntervalTool intervalTool;

    private final WaveDataWidget waveDataWidget;
    private final TimeLine timeLine = new TimeLine();
    private final ICurveGroupController controller;
    private final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory;

    private final ObjectProperty<EWaveWidgetAmplitude> amplitude;
    private final ObjectProperty<EWaveWidgetSpeed> speed;
    private final ObjectProperty<IImmutableMeasurementSet> measurements;

    /**
     * The listener for changes of the selected signals inside the select lead tool.
     */
    private final InvalidationListener selectedSignalsListener = obs -> {
        // Reads indices 0 and 1, so the tool's selection list must hold at least two entries
        // whenever it changes; the tool is built with 2 for that reason. Setting rhythm1 here
        // fires the listener that writes the same signal back into the tool. The round trip stops
        // because a change listener is not notified when the value is unchanged.
        rhythm1.set(selectLeadTool.getSelectedSignals().get(0));
        rhythm2.set(selectLeadTool.getSelectedSignals().get(1));
    };

    /**
     * Create a new instance with all necessary settings and properties.
     *
     * @param amplitude    the property with the applied amplitude {@link EWaveWidgetAmplitude}
     * @param speed        the property with the applied speed {@link EWaveWidgetSpeed}
     * @param measurements the property with the measurements used by the interval tool {@link IImmutableMeasurementSet}
     * @param amplitudes   the list of available amplitudes {@link EWaveWidgetAmplitude}
     * @param speeds       the list of available speeds {@link EWaveWidgetSpeed}
     */
    public Rhythm2x1Pane(ObjectProperty<EWaveWidgetAmplitude> amplitude, ObjectProperty<EWaveWidgetSpeed> speed,
                         ObjectProperty<IImmutableMeasurementSet> measurements, List<EWaveWidgetAmplitude> amplitudes,
                         List<EWaveWidgetSpeed> speeds) {
        waveDataWidget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);
        waveDataWidget.setId("LowerWaveDataWidget");
        controller = new TimeLineDataController(waveDataWidget.getCurveGroup(), timeLine);
        // New sample data deactivates whatever tool was active, so no tool keeps working on curves
        // that are no longer shown.
        controller.sampleDataProperty().addListener((observable, oldValue, newValue) -> waveDataWidget.activeToolProperty().set(null));

        this.amplitude = amplitude;
        this.speed = speed;
        this.measurements = measurements;

        this.getStyleClass().add("wavewidget");
        // The label sits above the widget in the StackPane and ignores the mouse, so clicks and
        // scrolls still reach the tools below. It is visible only while filtering is true.
        Label filteringLabel = new Label(I18N.translate(Rhythm2x1Pane.class, "RhythmPane.Filtering.Text"));
        filteringLabel.getStyleClass().add("filtering-label");
        filteringLabel.visibleProperty().bind(filtering);
        filteringLabel.setMouseTransparent(true);
        this.setCenter(new StackPane(waveDataWidget, filteringLabel));
        this.setBottom(timeLine);

        curveLayerFactory = DefaultCurveLayerFactory.offlineFactory();
        curveLayerFactory.setTitleVAlign(EVerticalAlign.CENTER);
        curveLayerFactory.addMarkersToDisplay(EMarker.PM_TRIGGER);
        waveDataWidget.getCurveGroup().setCurveLayerLayout(new GridLayerLayout(waveDataWidget.getCurveGroup(), curveLayerFactory, 1, 2));

        //TOOLS
        scaleChangeTool = new ScaleChangeTool();
        scaleChangeTool.getAmplitudes().addAll(amplitudes);
        scaleChangeTool.getSpeeds().addAll(speeds);
        scaleChangeTool.installOn(waveDataWidget, false);
        intervalTool = new IntervalTool(new HeartrateIntervalSupplier(measurements));
        intervalTool.installOn(waveDataWidget, false);
        // The interval tool only shows intervals derived from the measurements; the user cannot
        // edit them.
        intervalTool.editableProperty().set(false);
        magnifierTool = new MagnifierTool();
        magnifierTool.installOn(waveDataWidget, false);
        measureTool.installOn(waveDataWidget, true);
        selectLeadTool.installOn(waveDataWidget, false);

        // These listeners are added once, here, not in onResume. Setting a rhythm property from
        // outside therefore reaches the tool even while paused. The reverse direction, tool to
        // property, only works between onResume and onPause.
        rhythm1.addListener((obs, oldV, newV) -> selectLeadTool.setSelectedLead(0, newV));
        rhythm2.addListener((obs, oldV, newV) -> selectLeadTool.setSelectedLead(1, newV));

        waveDataWidget.setOnScroll(new WaveWidgetScrollHandler(waveDataWidget.getCurveGroup(), controller, scaleChangeTool, timeLine));
    }

    /**
     * @return the {@link IImmutableSampleList2D} property for the widget to display
     */
    public ObjectProperty<IImmutableSampleList2D> sampleDataProperty() {
        return controller.sampleDataProperty();
    }

    /**
     * @return the {@link ELeadConfiguration} property determines the configuration of leads to display
     */
    public ObjectProperty<ELeadConfiguration> leadConfigProperty() {
        return leadConfig;
    }

    /**
     * @return the {@link ELeadOrder} property determines the order of leads to display
     */
    public ObjectProperty<ELeadOrder> leadOrderProperty() {
        return leadOrder;
    }

    /**
     * @return the start time property of the timeline
     */
    public IntegerProperty startTimeProperty() {
        return timeLine.startTimeProperty();
    }

    /**
     * @return the filtering information property
     */
    public BooleanProperty filteringProperty() {
        return filtering;
    }

    /**
     * @return the property for the signal which is currently displayed in the first rhythm line
     */
    public ObjectProperty<ISignal> rhythm1Property() {
        return rhythm1;
    }

    /**
     * @return the property for the signal which is currently displayed in the second rhythm line
     */
    public ObjectProperty<ISignal> rhythm2Property() {
        return rhythm2;
    }

    public void onResume() {
        curveLayerFactory.leadLineWidthProperty().bind(EcgDisplaySettings.LEAD_LINE_WIDTH);
        // The font size is read once per resume, not bound. A changed setting shows only after the
        // next resume.
        curveLayerFactory.setLeadFontSize(FontSettings.getSmallFontSizeInMM());
        selectLeadTool.leadOrderProperty().bind(leadOrder);
        selectLeadTool.leadConfigurationProperty().bind(leadConfig);
        // With bindBidirectional, the tool's property first takes the value of the shared
        // property. The caller's amplitude, speed and measurements therefore override whatever the
        // tools held before resuming.
        scaleChangeTool.selectedAmplitudeProperty().bindBidirectional(amplitude);
        scaleChangeTool.selectedSpeedProperty().bindBidirectional(speed);
        intervalTool.measurementsProperty().bindBidirectional(measurements);
        // Adding a listener does not check for duplicates, so onResume and onPause must alternate.
        // Two resumes in a row would register this listener twice.
        selectLeadTool.getSelectedSignals().addListener(selectedSignalsListener);

        waveDataWidget.gridColorLightnessProperty().bind(EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
        waveDataWidget.gridColorProperty().bind(EcgDisplaySettings.GRID_COLOR);

        // Like the lead font size, this is a one-time copy, and onPause leaves it as is.
        waveDataWidget.getCurveGroup().setFontSize(FontSettings.getSmallFontSizeInMM());
    }

    @Override
    public void onPause() {
        // Mirrors onResume. After unbinding, each tool property keeps its last value instead of
        // resetting.
        curveLayerFactory.leadLineWidthProperty().unbind();
        selectLeadTool.leadOrderProperty().unbind();
        selectLeadTool.leadConfigurationProperty().unbind();
        scaleChangeTool.selectedAmplitudeProperty().unbindBidirectional(amplitude);
        scaleChangeTool.selectedSpeedProperty().unbindBidirectional(speed);
        intervalTool.measurementsProperty().unbindBidirectional(measurements);
        // Removing the listener stops tool selections from reaching rhythm1 and rhythm2 while
        // paused.
        selectLeadTool.getSelectedSignals().removeListener(selectedSignalsListener);

        waveDataWidget.gridColorLightnessProperty().unbind();
        waveDataWidget.gridColorProperty().unbind();
    }

    /**
     * @return the tool to change the currently applied amplitude and speed.
     */
    public ScaleChangeTool getScaleChangeTool() {
        return scaleChangeTool;
    }

    /**
     * @return the tool to magnify parts of the widget
     */
    public MagnifierTool getMagnifierTool() {
        return magnifierTool;
    }

    /**
     * @return the tool to select displayed lead lines
     */
    public Node getSelectLeadTool() {
        return selectLeadTool;
    }

    /**
     * @return the measurement tool
     */
    public MeasurementTool getMeasureTool() {
        return measureTool;
    }

    /**
     * @return the interval tool to select specific time frames.
     */
    public IntervalTool getIntervalTool() {
        return intervalTool;
    }

    /**
     * @return the timeline instance for displaying times below the rhythm display.
     */
    public TimeLine getTimeLine() {
        return timeLine;
    }
}
