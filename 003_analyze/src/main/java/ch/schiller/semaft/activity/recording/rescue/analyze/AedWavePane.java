/*
 * Shows one set of sample data in a wave widget whose grid layout is filled from a list of signals
 * given by the caller. A TimeLineDataController connects the data to a time line, which the caller
 * receives through getTimeLine and places itself. The display settings are bound in onResume and
 * unbound in onPause, and while resumed the pane is visible only when sample data is set.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.fx.components.wavewidget.TimeLineDataController;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layer.WaveWidgetScrollHandler;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;

final class AedWavePane extends BorderPane implements ILifecycleComponent {

    private final WaveDataWidget widget;
    private final DefaultCurveLayerFactory<ECGCurveLayer> factory;
    private final TimeLine timeLine;
    private final TimeLineDataController dataController;

    public AedWavePane(EScaleUnit scaleUnit, boolean showMetaData) {
        widget = WaveDataWidget.createWidget(scaleUnit);
        // The offline factory is kept in a field because onResume and onPause rebind its line
        // width and font size, and setLeadColor changes its color.
        factory = DefaultCurveLayerFactory.offlineFactory();
        factory.addMarkersToDisplay(EMarker.PM_TRIGGER);

        CurveGroupLayer curveGroup = widget.getCurveGroup();
        curveGroup.setMetaDataInfoVisible(showMetaData);

        GridLayerLayout layout = new GridLayerLayout(curveGroup, factory, 1, 1);
        curveGroup.setCurveLayerLayout(layout);

        MeasurementTool measureTool = new MeasurementTool(3);
        measureTool.installOn(widget, true);

        timeLine = new TimeLine();
        dataController = new TimeLineDataController(curveGroup, timeLine);
        // new sample data deactivates the currently active tool
        dataController.sampleDataProperty().addListener((c, o, n) -> widget.activeToolProperty().set(null));

        // Because managed follows visible, a hidden pane takes no space in its parent's layout, so
        // panes without data collapse.
        managedProperty().bind(visibleProperty());

        setCenter(widget);
    }

    public void setSignals(List<ISignal> signals) {
        widget.getCurveGroup().getCurveLayerLayout().setSignalList(signals);
    }

    @Override
    public void onResume() {
        factory.leadLineWidthProperty().bind(EcgDisplaySettings.LEAD_LINE_WIDTH);
        factory.leadFontSizeProperty().set(FontSettings.getSmallFontSizeInMM());
        widget.gridColorLightnessProperty().bind(EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
        widget.gridColorProperty().bind(EcgDisplaySettings.GRID_COLOR);
        widget.getCurveGroup().setFontSize(FontSettings.getSmallFontSizeInMM());

        // After onPause the visibility binding is removed and the pane keeps its last visible
        // state. Visibility resumes following the data only after the next onResume.
        visibleProperty().bind(dataController.sampleDataProperty().isNotNull());
    }

    @Override
    public void onPause() {
        factory.leadLineWidthProperty().unbind();
        widget.gridColorLightnessProperty().unbind();
        widget.gridColorProperty().unbind();

        visibleProperty().unbind();
    }

    WaveDataWidget getWidget() {
        return widget;
    }

    /**
     * Converts milliseconds to a sample index with the sampling frequency of the current data, so
     * sample data must be set before calling.
     */
    void ensureVisibility(int timeInMs) {
        int sampleIdx = (int) dataController.getSampleData().getMetaData().getSamplingFrequency().getSamplesForMilliseconds(timeInMs);
        dataController.ensureVisibility(sampleIdx);
    }

    ObjectProperty<IImmutableSampleList2D> sampleDataProperty() {
        return dataController.sampleDataProperty();
    }

    TimeLine getTimeLine() {
        return timeLine;
    }

    void setLeadColor(Color leadColor) {
        factory.setLeadColor(leadColor);
    }

    /**
     * Scrolling is handled against this pane's own curve group and time line. For a group in ohm
     * units, the vertical scroll steps are redirected to the scale tool's impedance amplitude
     * methods.
     */
    void setScaleChangeTool(RescueScaleChangeTool scaleChangeTool) {
        WaveWidgetScrollHandler scrollHandler = new WaveWidgetScrollHandler(widget.getCurveGroup(), dataController, scaleChangeTool, timeLine);

        if (widget.getCurveGroup().getYAxisScaleUnit() == EScaleUnit.Mm_Per_Ohm) {
            scrollHandler.setIncreaseVerticalScaleRunnable(scaleChangeTool::increaseVerticalImpedanceScale);
            scrollHandler.setDecreaseVerticalScaleRunnable(scaleChangeTool::decreaseVerticalImpedanceScale);
        }

        widget.setOnScroll(scrollHandler);
    }
}
