/*
 * Builds the rhythm view for the defibrillator ECG with the delta-Z impedance curve drawn over it
 * in its own curve group, sharing one horizontal and one vertical time line, plus a column of
 * tools on the left. Each of the two TimeLineDataControllers gets private time lines, and
 * TimeLineSynchronizer listeners on its sample data link them to the two visible time lines that
 * the tools read. Bindings to display settings and to the rescue model are registered in the
 * constructor with the LifecycleComponentHelper. onResume and onPause notify that helper, and
 * onPause also clears both sample data properties.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.wavewidget.TimeLineDataController;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.EHorizontalAlign;
import ch.schiller.fx.components.wavewidget.layer.EVerticalAlign;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.TextLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layer.WaveWidgetScrollHandler;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.timeline.TimeLineSynchronizer;
import ch.schiller.fx.components.wavewidget.timeline.VerticalTimeLine;
import ch.schiller.fx.components.wavewidget.tool.AddEventTool;
import ch.schiller.fx.components.wavewidget.tool.AddResuscitationIntervalTool;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.recording.rescue.ui.IRescueModel;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.semaft.settings.rescue.RescueEventSettings;
import ch.schiller.semaft.settings.rescue.RescueScaleSettings;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

final class AedRhythmEcgPane extends BorderPane implements ILifecycleComponent {

    /**
     * Shared by the delta-Z label, the impedance group's text and every impedance curve layer. It
     * is package-visible, so other classes here can match the same blue.
     */
    static final Color IMPEDANCE_COLOR = Color.rgb(0, 128, 255);

    /**
     * Sources owned by this pane. Both visible time lines bind to them, so callers set the start
     * time and format once through the accessors below.
     */
    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();
    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>();

    private final RescueScaleChangeTool scaleChangeTool;
    private final AddEventTool addEventTool;
    private final AddResuscitationIntervalTool addResuscitationIntervalTool;

    /**
     * These are the time lines shown in the layout and read by the tools. The data controllers use
     * separate time lines that are synchronized into these.
     */
    private final TimeLine timeLine = new TimeLine();
    private final VerticalTimeLine verticalTimeLine = new VerticalTimeLine();

    private final WaveDataWidget waveDataWidget;
    private final TimeLineDataController defiDataController;
    private final TimeLineDataController impedanceDataController;

    private final DefiLayerFactory defiLayerFactory;
    private final ImpedanceLayerFactory impedanceLayerFactory;

    private final VBox toolContainer = new VBox();

    private final LifecycleComponentHelper lifecycleHelper = new LifecycleComponentHelper();

    public AedRhythmEcgPane(IRescueModel rescueModel) {
        waveDataWidget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);

        // The signal name is drawn in the top right corner. It binds to the curve group's font
        // size so it follows the setFontSize calls in onResume.
        final TextLayer defiTextLayer = new TextLayer(EECGSignal.ECG_DEFI.getDisplayName());
        defiTextLayer.setHorizontalAlign(EHorizontalAlign.RIGHT);
        defiTextLayer.setVerticalAlign(EVerticalAlign.TOP);
        defiTextLayer.setInsets(new Insets(10, 10, 0, 0));
        defiTextLayer.fontSizeProperty().bind(waveDataWidget.getCurveGroup().fontSizeProperty());

        final TextLayer dzTextLayer = new TextLayer(EECGSignal.DEFI_DELTA_Z1.getDisplayName());
        dzTextLayer.setHorizontalAlign(EHorizontalAlign.RIGHT);
        dzTextLayer.setVerticalAlign(EVerticalAlign.TOP);
        // A top inset of 25 instead of 10 places the delta-Z label below the defi label at the
        // same right edge.
        dzTextLayer.setInsets(new Insets(25, 10, 0, 0));
        dzTextLayer.fontSizeProperty().bind(waveDataWidget.getCurveGroup().fontSizeProperty());
        dzTextLayer.setColor(IMPEDANCE_COLOR);

        waveDataWidget.getCurveGroup().addLayer(EDepthOrder.MEASURE.getLayerZ(), defiTextLayer);
        waveDataWidget.getCurveGroup().addLayer(EDepthOrder.MEASURE.getLayerZ(), dzTextLayer);

        lifecycleHelper.bindOnResume(waveDataWidget.gridColorLightnessProperty(), EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
        lifecycleHelper.bindOnResume(waveDataWidget.gridColorProperty(), EcgDisplaySettings.GRID_COLOR);

        timeLine.recordingStartTimeProperty().bind(recordingStartTime);
        timeLine.timeFormatProperty().bind(timeFormat);

        verticalTimeLine.recordingStartTimeProperty().bind(recordingStartTime);
        verticalTimeLine.timeFormatProperty().bind(timeFormat);

        final CurveGroupLayer defiCurveGroup = waveDataWidget.getCurveGroup();
        defiLayerFactory = new DefiLayerFactory();

        lifecycleHelper.bindOnResume(defiLayerFactory.leadLineWidthProperty(), EcgDisplaySettings.LEAD_LINE_WIDTH);

        // The layout carries ECG_DEFI as its only signal, so the widget's main curve group shows
        // just the defibrillator lead.
        ClippedContinuousSignalsLayout defiLayout = new ClippedContinuousSignalsLayout(defiCurveGroup, defiLayerFactory);
        defiLayout.setSignalList(Arrays.asList(EECGSignal.ECG_DEFI));
        defiCurveGroup.setCurveLayerLayout(defiLayout);

        TimeLine defiTimeLine = new TimeLine();
        VerticalTimeLine defiVerticalTimeLine = new VerticalTimeLine();
        defiDataController = new TimeLineDataController(defiCurveGroup, defiTimeLine, defiVerticalTimeLine);
        // new sample data deactivates the currently active tool
        defiDataController.sampleDataProperty().addListener((c, o, n) -> waveDataWidget.activeToolProperty().set(null));
        // Every change of the defi sample data is passed to a synchronizer, which gets the
        // Objects::nonNull predicate for testing the sample data. onPause sets that data to null.
        defiDataController.sampleDataProperty().addListener(new TimeLineSynchronizer(timeLine, defiTimeLine, Objects::nonNull));
        defiDataController.sampleDataProperty().addListener(new TimeLineSynchronizer(verticalTimeLine, defiVerticalTimeLine, Objects::nonNull));

        lifecycleHelper.bindOnResume(defiDataController.sampleDataProperty(), rescueModel.defiSampleDataProperty());

        // A separate group with an ohm-based y unit gives the impedance its own vertical scale.
        // Its font size follows the defi group, and its scale and metadata display are turned off
        // so the defi group's own stay the visible ones.
        final CurveGroupLayer impedanceCurveGroup = new CurveGroupLayer(true, EScaleUnit.Mm_Per_Ohm);
        impedanceCurveGroup.fontSizeProperty().bind(defiCurveGroup.fontSizeProperty());
        impedanceCurveGroup.setScaleVisible(false);
        impedanceCurveGroup.setMetaDataInfoVisible(false);
        impedanceCurveGroup.setTextColor(IMPEDANCE_COLOR);

        impedanceLayerFactory = new ImpedanceLayerFactory();

        lifecycleHelper.bindOnResume(impedanceLayerFactory.leadLineWidthProperty(), EcgDisplaySettings.LEAD_LINE_WIDTH);

        ClippedContinuousSignalsLayout impedanceLayout = new ClippedContinuousSignalsLayout(impedanceCurveGroup, impedanceLayerFactory);
        impedanceCurveGroup.setCurveLayerLayout(impedanceLayout);
        impedanceLayout.setSignalList(Arrays.asList(EECGSignal.DEFI_DELTA_Z1));

        // Inserted into the widget's group layer one step above the CURVE depth, so the impedance
        // curve is drawn above the defi curve.
        waveDataWidget.getGroupLayer().addLayer(EDepthOrder.CURVE.getLayerZ() + 1, impedanceCurveGroup);

        final TextLayer defiScaleTextLayer = defiCurveGroup.getScaleTextLayer();
        final TextLayer impedanceScaleTextLayer = impedanceCurveGroup.getScaleTextLayer();

        // place the impedance scale text right after the defi scale text
        impedanceScaleTextLayer.insetsProperty().bind(Bindings.createObjectBinding(() -> {
            Insets defiInsets = defiScaleTextLayer.getInsets();
            int scaleTextSpace = 10;

            return new Insets(defiInsets.getTop(), defiInsets.getRight(), defiInsets.getBottom(),
                    defiInsets.getLeft() + defiScaleTextLayer.textBoundsProperty().get().getWidth()
                            + scaleTextSpace);
        }, defiScaleTextLayer.textBoundsProperty()));

        // Same pattern as the defi controller. The impedance time lines follow the shared visible
        // time lines through their own synchronizers.
        TimeLine impedanceTimeLine = new TimeLine();
        VerticalTimeLine impedanceVerticalTimeLine = new VerticalTimeLine();
        impedanceDataController = new TimeLineDataController(impedanceCurveGroup, impedanceTimeLine, impedanceVerticalTimeLine);

        impedanceDataController.sampleDataProperty().addListener(new TimeLineSynchronizer(timeLine, impedanceTimeLine, Objects::nonNull));
        impedanceDataController.sampleDataProperty().addListener(new TimeLineSynchronizer(verticalTimeLine, impedanceVerticalTimeLine, Objects::nonNull));

        lifecycleHelper.bindOnResume(impedanceDataController.sampleDataProperty(), rescueModel.impedanceSampleDataProperty());

        getStyleClass().add("wavewidget");

        // The inner pane places the time axis below the wave widget and the vertical time line to
        // its left. The outer pane keeps its left slot free for the tool column.
        BorderPane centerPane = new BorderPane();
        centerPane.setCenter(waveDataWidget);
        centerPane.setBottom(timeLine);
        centerPane.setLeft(verticalTimeLine);

        setCenter(centerPane);

        // One scale tool serves both groups. The option lists are filled from the rescue scale
        // settings, and the selected values are bound both ways to the model, so a change in
        // either place updates the other.
        scaleChangeTool = new RescueScaleChangeTool();
        scaleChangeTool.installOn(waveDataWidget, false);
        scaleChangeTool.installOn(impedanceCurveGroup);
        scaleChangeTool.getAmplitudes().addAll(RescueScaleSettings.RHYTHM_AMPLITUDE.getSettingValues());
        scaleChangeTool.getSpeeds().addAll(RescueScaleSettings.SPEED.getSettingValues());
        scaleChangeTool.getImpedanceAmplitudes().addAll(RescueScaleSettings.IMPEDANCE_AMPLITUDE.getSettingValues());

        lifecycleHelper.bindBidirectionalOnResume(scaleChangeTool.selectedAmplitudeProperty(), rescueModel.rhythmAmplitudeProperty());
        lifecycleHelper.bindBidirectionalOnResume(scaleChangeTool.selectedSpeedProperty(), rescueModel.speedProperty());
        lifecycleHelper.bindBidirectionalOnResume(scaleChangeTool.selectedImpedanceAmplitudeProperty(), rescueModel.impedanceAmplitudeProperty());

        MagnifierTool magnifierTool = new MagnifierTool();
        magnifierTool.installOn(waveDataWidget, false);

        // Unlike the other tools, the measurement tool is installed with true and is not added to
        // the tool container.
        MeasurementTool measureTool = new MeasurementTool(3);
        measureTool.installOn(waveDataWidget, true);

        // New events are written into the model's latest event list. The tool reads the visible
        // time line's start time, recording start and format, so event times match the displayed
        // axis.
        addEventTool = new AddEventTool(rescueModel.latestEventListProperty());
        addEventTool.installOn(waveDataWidget, false);

        lifecycleHelper.bindContentOnResume(addEventTool.getPredefinedEventTexts(), RescueEventSettings.MANUAL_EVENTS.getItemsProperty());
        lifecycleHelper.bindContentOnResume(addEventTool.getEventTypes(), rescueModel.getSelectedEventTypes());
        lifecycleHelper.bindOnResume(addEventTool.startTimeProperty(), timeLine.startTimeProperty());
        lifecycleHelper.bindOnResume(addEventTool.recordingStartTimeProperty(), timeLine.recordingStartTimeProperty());
        lifecycleHelper.bindOnResume(addEventTool.timeFormatProperty(), timeLine.timeFormatProperty());

        addResuscitationIntervalTool = new AddResuscitationIntervalTool(rescueModel.latestEventListProperty());
        addResuscitationIntervalTool.installOn(waveDataWidget, false);

        lifecycleHelper.bindContentOnResume(addResuscitationIntervalTool.getEventTypes(), rescueModel.getSelectedEventTypes());
        lifecycleHelper.bindOnResume(addResuscitationIntervalTool.startTimeProperty(), timeLine.startTimeProperty());

        // The colored interval tool draws from the same event list and CC intervention the model
        // holds, positioned by the visible start time.
        ColoredIntervalsTool ccIntervalTool = new ColoredIntervalsTool();
        ccIntervalTool.installOn(waveDataWidget, false);

        lifecycleHelper.bindOnResume(ccIntervalTool.eventListProperty(), rescueModel.latestEventListProperty());
        lifecycleHelper.bindOnResume(ccIntervalTool.ccInterventionProperty(), rescueModel.ccInterventionProperty());
        lifecycleHelper.bindOnResume(ccIntervalTool.startTimeProperty(), timeLine.startTimeProperty());

        // The order here is the order of the tools in the left column from top to bottom.
        toolContainer.getChildren().addAll(scaleChangeTool, magnifierTool, addEventTool, addResuscitationIntervalTool, ccIntervalTool);
        setLeft(toolContainer);

        // Only defi curves show pacemaker trigger markers. The impedance factory has no marker
        // setting.
        defiLayerFactory.addMarkersToDisplay(EMarker.PM_TRIGGER);
        // Scrolling is handled against the defi group and controller, which the impedance curve
        // follows through the shared time lines.
        waveDataWidget.setOnScroll(new WaveWidgetScrollHandler(defiCurveGroup, defiDataController, scaleChangeTool, timeLine));
    }

    /**
     * Converts milliseconds to a defi sample index with the current data's sampling frequency,
     * narrowed to int. For example, 2000 ms at 500 Hz gives index 1000. The defi sample data must
     * be present, so this cannot work between onPause and the next data assignment.
     */
    void ensureVisibility(int timeInMs) {
        int sampleIdx = (int) defiDataController.getSampleData().getMetaData().getSamplingFrequency().getSamplesForMilliseconds(timeInMs);
        defiDataController.ensureVisibility(sampleIdx);
    }

    /**
     * This is the same property the event and interval tools bind to, so moving it scrolls
     * everything that depends on the visible axis.
     */
    IntegerProperty startTimeProperty() {
        return timeLine.startTimeProperty();
    }

    WaveDataWidget getWaveDataWidget() {
        return waveDataWidget;
    }

    ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return recordingStartTime;
    }

    ObjectProperty<ETimeFormat> timeFormatProperty() {
        return timeFormat;
    }

    @Override
    public void onResume() {
        // The helper is notified first so the resume-time bindings to settings and the model are
        // active before the font sizes are applied.
        lifecycleHelper.notifyResume();

        // Font sizes are set as plain values instead of bound ones. Each resume reads the current
        // small font setting again, and the impedance factory's default of 3 applies until the
        // first resume.
        defiLayerFactory.setLeadFontSize(FontSettings.getSmallFontSizeInMM());
        impedanceLayerFactory.setLeadFontSize(FontSettings.getSmallFontSizeInMM());
        waveDataWidget.getCurveGroup().setFontSize(FontSettings.getSmallFontSizeInMM());
    }

    @Override
    public void onPause() {
        // The sample data is cleared after the helper is notified. JavaFX rejects set on a
        // property that is still bound, so this depends on the helper having released the binding
        // to the model's sample data. Clearing the defi data also deactivates the active tool
        // through the listener above.
        lifecycleHelper.notifyPause();
        defiDataController.sampleDataProperty().set(null);
        impedanceDataController.sampleDataProperty().set(null);
    }

    /**
     * Builds impedance curve layers directly instead of through DefaultCurveLayerFactory. Every
     * layer binds to the factory's line width and font size properties, so changing them later
     * restyles all layers already created.
     */
    private static class ImpedanceLayerFactory implements ICurveLayerFactory<AbstractEcgCurveLayer> {

        private final ObjectProperty<ELineWidth> leadLineWidth = new SimpleObjectProperty<>(ELineWidth.Normal);
        private final DoubleProperty leadFontSize = new SimpleDoubleProperty(3);

        public ObjectProperty<ELineWidth> leadLineWidthProperty() {
            return leadLineWidth;
        }

        public void setLeadFontSize(double leadFontSize) {
            this.leadFontSize.set(leadFontSize);
        }

        @Override
        public AbstractEcgCurveLayer createCurveLayer(ISignal lead) {
            ECGCurveLayer layer = new ECGCurveLayer(lead) {
                @Override
                protected boolean isSimulationFlagSet(ISampleList sampleList, int index) {
                    return false;
                }
            };

            layer.lineWidthProperty().bind(leadLineWidth);
            layer.setLeadColor(IMPEDANCE_COLOR);
            layer.setShowLeadName(false);
            layer.setClipToBounds(true);
            layer.fontSizeProperty().bind(leadFontSize);

            return layer;
        }
    }

    /**
     * Relies on DefaultCurveLayerFactory.configureLayer to apply the inherited settings, such as
     * the hidden lead name, clipping, line width and the PM_TRIGGER markers added by the pane.
     */
    private static class DefiLayerFactory extends DefaultCurveLayerFactory<AbstractEcgCurveLayer> {

        public DefiLayerFactory() {
            setShowLeadName(false);
            setClipToBounds(true);
        }

        @Override
        public AbstractEcgCurveLayer createCurveLayer(ISignal lead) {
            return configureLayer(new ECGCurveLayer(lead));
        }
    }
}
