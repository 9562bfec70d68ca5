/*
 * Shows a recorded ECG sequence as a grid of waveform curves, with a "filtering" label that can
 * cover the grid and an amplitude/slope overlay driven by a selected J point and a measurement
 * set. The lead configuration decides the grid size, and the lead configuration and lead order
 * together decide which signals fill the cells. Changing the configuration rebuilds the layout
 * first and then reassigns the signals, while changing only the order reassigns the signals.
 * Display settings such as speed, amplitude, grid colour and line width are bound in onResume and
 * released in onPause, so the two calls must be paired.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.LeadOrderUtil;
import ch.schiller.fx.components.wavewidget.ICurveGroupController;
import ch.schiller.fx.components.wavewidget.SequenceLayoutDataController;
import ch.schiller.fx.components.wavewidget.layer.AmplitudeSlopeLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.EVerticalAlign;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractColumnRowLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.SequenceGridLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.fx.components.wavewidget.tool.SelectJPointTool;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

/**
 * Waveform display for sequence (rhythmic) signals
 */
public class StepSequenceRhythmPane extends BorderPane implements ILifecycleComponent {

    private final MagnifierTool magnifierTool = new MagnifierTool();
    private final MeasurementTool measureTool = new MeasurementTool(3.0);
    private final SelectJPointTool jPointSelectorTool;

    /**
     * Starts as UNDEFINED, and the grid is only sized once this property changes and fires the
     * listener set up in the constructor.
     */
    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final BooleanProperty filtering = new SimpleBooleanProperty(false);

    private final ObjectProperty<EWaveWidgetAmplitude> amplitude;
    private final ObjectProperty<EWaveWidgetSpeed> speed;

    private final ObjectProperty<EJPoint> jPoint = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();

    private final WaveDataWidget waveDataWidget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);

    private final ICurveGroupController waveController;
    private final AbstractColumnRowLayout curveLayout;

    private final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory;

    public StepSequenceRhythmPane(TimeLine timeLine, ObjectProperty<EWaveWidgetAmplitude> amplitude,
                                  ObjectProperty<EWaveWidgetSpeed> speed) {

        waveDataWidget.setId("UpperWaveDataWidget");
        waveDataWidget.getCurveGroup().setMetaDataInfoVisible(false);
        magnifierTool.installOn(waveDataWidget, false);
        measureTool.installOn(waveDataWidget, true);

        waveController = new SequenceLayoutDataController(waveDataWidget.getCurveGroup(), timeLine);
        // Any new sample data clears the active tool, so a magnifier or measurement left active on
        // the old data does not carry over to the new data.
        waveController.sampleDataProperty().addListener((observable, oldValue, newValue) -> waveDataWidget.activeToolProperty().set(null));

        this.amplitude = amplitude;
        this.speed = speed;

        Label filteringLabel = new Label(I18N.translate(StepSequenceRhythmPane.class, "StepSequenceRhythmPane.Filtering.Text"));
        filteringLabel.getStyleClass().add("filtering-label");
        // The label is visible exactly while filtering is true, and the slope overlay below is
        // bound to the opposite value, so only one of them shows at a time.
        filteringLabel.visibleProperty().bind(filtering);
        // The label sits on top of the widget in the StackPane, so without this it would catch
        // mouse events meant for the waveform tools.
        filteringLabel.setMouseTransparent(true);

        this.setCenter(new StackPane(waveDataWidget, filteringLabel));

        curveLayerFactory = DefaultCurveLayerFactory.offlineFactory();
        curveLayerFactory.setTitleVAlign(EVerticalAlign.CENTER);
        curveLayerFactory.addMarkersToDisplay(EMarker.PM_TRIGGER);

        // The layout follows the time line's start time, so moving the time line shifts the shown
        // part of the sequence.
        curveLayout = new SequenceGridLayerLayout(waveDataWidget.getCurveGroup(), curveLayerFactory, timeLine.startTimeProperty());

        AmplitudeSlopeLayer amplitudeSlopeLayer = new AmplitudeSlopeLayer(waveDataWidget.getCurveGroup());
        amplitudeSlopeLayer.jPointProperty().bind(jPoint);
        amplitudeSlopeLayer.measurementsProperty().bind(measurements);
        amplitudeSlopeLayer.visibleProperty().bind(filtering.not());
        // The overlay is added to the widget's layered canvas at index 1000.
        waveDataWidget.getLayeredCanvas().addLayer(1000, amplitudeSlopeLayer);

        waveDataWidget.getCurveGroup().setCurveLayerLayout(curveLayout);
        waveDataWidget.getCurveGroup().setScaleTextVisible(false);

        // The layout must be resized before signals are assigned, because updateSignalsOnLayout
        // reads the row count that updateCurveLayout sets.
        leadConfig.addListener(e -> {
            updateCurveLayout();
            updateSignalsOnLayout();
        });
        // A new order alone does not change the number of leads, so the grid size stays and only
        // the signal assignment is redone.
        leadOrder.addListener(e -> updateSignalsOnLayout());

        jPointSelectorTool = new SelectJPointTool();
        // The link is bidirectional, so picking a J point in the tool updates jPoint and the
        // overlay bound to it, and setting jPointProperty from outside updates the tool's
        // selection.
        jPointSelectorTool.selectedJPointProperty().bindBidirectional(jPoint);
    }

    /**
     * Set signals from signalList based on current lead configuration and order of leads.
     * NOTE: This method must be called after updating curve layout!
     */
    private void updateSignalsOnLayout() {
        // The row count from the current layout is passed so the util can arrange the signals for
        // the grid, for example 3 rows for a 12-lead 4x3 grid.
        List<ISignal> ecgSignals = LeadOrderUtil.getSignalsForLeadConfiguration(leadConfig.get(), leadOrder.get(),
                curveLayout.getRowCount());
        waveDataWidget.getCurveGroup().getCurveLayerLayout().setSignalList(ecgSignals);
    }

    /**
     * Update layout so that all ECG signals are displayed.
     */
    private void updateCurveLayout() {
        // Each case sets columns times rows to the lead count, for example 12 leads gives 4
        // columns and 3 rows, which is 12 cells. Any other count collapses the grid to 0 by 0.
        switch (leadConfig.get().getLeadGroup().getNumberOfLeads()) {
            case 9:
                curveLayout.setColumnCount(3);
                curveLayout.setRowCount(3);
                break;
            case 12:
                curveLayout.setColumnCount(4);
                curveLayout.setRowCount(3);
                break;
            case 15:
                curveLayout.setColumnCount(5);
                curveLayout.setRowCount(3);
                break;
            case 16:
                curveLayout.setColumnCount(4);
                curveLayout.setRowCount(4);
                break;
            default:
                curveLayout.setColumnCount(0);
                curveLayout.setRowCount(0);
                break;
        }
    }

    /**
     * Setting this property goes through the controller and also fires the constructor listener
     * that clears the active tool.
     */
    public ObjectProperty<IImmutableSampleList2D> sampleDataProperty() {
        return waveController.sampleDataProperty();
    }

    /**
     * @return The lead configuration property with the leads for which to show waveforms.
     */
    public ObjectProperty<ELeadConfiguration> leadConfigProperty() {
        return leadConfig;
    }

    /**
     * @return The order in which waveforms are displayed.
     */
    public ObjectProperty<ELeadOrder> leadOrderProperty() {
        return leadOrder;
    }

    public BooleanProperty filteringProperty() {
        return filtering;
    }

    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty() {
        return measurements;
    }

    public ObjectProperty<EJPoint> jPointProperty() {
        return jPoint;
    }

    /**
     * The list comes from the J point tool, so it holds the J points the tool offers for
     * selection.
     */
    public ObservableList<EJPoint> getJPoints() {
        return jPointSelectorTool.getAvailableJPoints();
    }

    public MagnifierTool getMagnifierTool() {
        return magnifierTool;
    }

    public MeasurementTool getMeasureTool() {
        return measureTool;
    }

    public SelectJPointTool getJPointSelectorTool() {
        return jPointSelectorTool;
    }


    /**
     * Binds the display to the shared settings and to the speed and amplitude properties passed to
     * the constructor. Calling it twice without onPause only rebinds the same properties.
     */
    @Override
    public void onResume() {
        // bind custom settings
        curveLayerFactory.leadLineWidthProperty().bind(EcgDisplaySettings.LEAD_LINE_WIDTH);
        // The font size is copied once rather than bound, so a later change to the setting only
        // takes effect on the next resume.
        curveLayerFactory.setLeadFontSize(FontSettings.getSmallFontSizeInMM());

        //Wave data widget settings
        waveDataWidget.getCurveGroup().mmPerSecondProperty()
                .bind(Bindings.createDoubleBinding(() -> speed.get().getSpeed(), speed));
        // Maps the amplitude choice to millimetres per vertical unit, recomputed whenever the
        // amplitude property changes.
        waveDataWidget.getCurveGroup().mmPerYProperty()
                .bind(Bindings.createDoubleBinding(() -> amplitude.get().getAmplitude(), amplitude));
        waveDataWidget.gridColorLightnessProperty().bind(EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
        waveDataWidget.gridColorProperty().bind(EcgDisplaySettings.GRID_COLOR);
        waveDataWidget.getCurveGroup().setFontSize(FontSettings.getSmallFontSizeInMM());
    }

    /**
     * Releases the bindings made in onResume so the widget no longer follows the settings while
     * paused. The font sizes were set rather than bound, so they keep their last values.
     */
    @Override
    public void onPause() {
        curveLayerFactory.leadLineWidthProperty().unbind();
        waveDataWidget.getCurveGroup().mmPerSecondProperty().unbind();
        waveDataWidget.getCurveGroup().mmPerYProperty().unbind();
        waveDataWidget.gridColorLightnessProperty().unbind();
        waveDataWidget.gridColorProperty().unbind();
    }
}
