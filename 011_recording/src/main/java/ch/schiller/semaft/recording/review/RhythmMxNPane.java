/*
 * Shows a recorded ECG as a grid of lead curves above a time line, with a toolbar of wave tools on
 * the left and a "filtering" label drawn over the curves. The constructor wires the widget, its
 * TimeLineDataController, the curve layer factory and the grid layout, then installs the tools.
 * Listeners keep the grid and the signal list in step with the lead configuration, lead order,
 * title alignment and marker list. Bindings to display settings, amplitude, speed, colors and
 * measurements exist only between onResume and onPause, so calls to the two must alternate.
 */
package ch.schiller.semaft.recording.review;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.LeadOrderUtil;
import ch.schiller.fx.components.wavewidget.TimeLineDataController;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.EVerticalAlign;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layer.WaveWidgetScrollHandler;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.ColorSection;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.tool.AddEventTool;
import ch.schiller.fx.components.wavewidget.tool.HeartrateIntervalSupplier;
import ch.schiller.fx.components.wavewidget.tool.IntervalTool;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.fx.components.wavewidget.tool.RotateLeadsTool;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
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

public class RhythmMxNPane extends BorderPane implements ILifecycleComponent {

    /**
     * Starts as UNDEFINED and the listener fires only on a change, so the grid keeps its initial
     * one-by-one size and gets no signals until a different configuration is set.
     */
    private final ObjectProperty<ELeadConfiguration> leadConfiguration = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final BooleanProperty filtering = new SimpleBooleanProperty(false);
    private final ObservableList<EMarker> displayedMarkers = FXCollections.observableArrayList();
    /**
     * Read once into the factory in the constructor; later changes reach the factory and existing
     * layers through updateLeadTitleVAlignment.
     */
    private final ObjectProperty<EVerticalAlign> leadTitleVAlignProperty = new SimpleObjectProperty<>(EVerticalAlign.CENTER);

    private final ScaleChangeTool scaleChangeTool;
    private final AddEventTool addEventTool;
    private final RotateLeadsTool rotateLeadsTool;
    private final IntervalTool intervalTool;
    private final WaveDataWidget waveDataWidget;
    private final TimeLineDataController waveDataWidgetController;
    private final GridLayerLayout curveGridLayout;
    private final TimeLine timeLine = new TimeLine();
    private final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory;
    private final ERhythmMxNViewLayout viewLayout;
    private final ObjectProperty<EWaveWidgetAmplitude> amplitude;
    private final ObjectProperty<EWaveWidgetSpeed> speed;

    private final ObjectProperty<IImmutableMeasurementSet> measurements;

    /**
     * onResume and onPause bind and unbind the content of whatever list this field holds at that
     * moment. Call setColors only while paused, so that both calls see the same list.
     */
    private ObservableList<ColorSection> colors = FXCollections.emptyObservableList();


    public RhythmMxNPane(
            final ObjectProperty<IEventList> latestEventList,
            final ERhythmMxNViewLayout viewLayout,
            final ObjectProperty<EWaveWidgetAmplitude> amplitude,
            final ObjectProperty<EWaveWidgetSpeed> speed,
            final ObjectProperty<IImmutableMeasurementSet> measurements,
            final List<EWaveWidgetAmplitude> amplitudes,
            final List<EWaveWidgetSpeed> speeds
            ) {
        this.viewLayout = viewLayout;
        this.amplitude = amplitude;
        this.speed = speed;
        this.measurements = measurements;

        waveDataWidget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);
        // The controller connects the widget's curve group to this pane's time line, so the time
        // line's start time is shared between scrolling, the add-event tool and centerViewForTime.
        waveDataWidgetController = new TimeLineDataController(waveDataWidget.getCurveGroup(), timeLine);
        // deactivate the active tool whenever the sample data changes
        waveDataWidgetController.sampleDataProperty().addListener((observable, oldValue, newValue) -> waveDataWidget.activeToolProperty().set(null));

        curveLayerFactory = DefaultCurveLayerFactory.offlineFactory();
        curveLayerFactory.setTitleVAlign(leadTitleVAlignProperty.get());
        // One column and one row only as a placeholder; updateCurveLayout sets the real counts
        // when the lead configuration changes.
        curveGridLayout = new GridLayerLayout(waveDataWidget.getCurveGroup(), curveLayerFactory, 1, 1);
        waveDataWidget.getCurveGroup().setCurveLayerLayout(curveGridLayout);

        MeasurementTool measureTool = new MeasurementTool(3.0);
        measureTool.installOn(waveDataWidget, true);

        scaleChangeTool = new ScaleChangeTool();
        scaleChangeTool.installOn(waveDataWidget, false);
        // These lists are the choices the tool offers; the selected values are bound to amplitude
        // and speed only in onResume.
        scaleChangeTool.getAmplitudes().addAll(amplitudes);
        scaleChangeTool.getSpeeds().addAll(speeds);

        // The supplier is given the same measurements property that onResume binds bidirectionally
        // to the tool, and it receives it even when that property is null.
        intervalTool = new IntervalTool(new HeartrateIntervalSupplier(measurements));
        intervalTool.installOn(waveDataWidget, false);
        intervalTool.editableProperty().set(false);

        MagnifierTool magnifierTool = new MagnifierTool();
        magnifierTool.installOn(waveDataWidget, false);

        // The tool is always created, so getPredefinedEventTexts and getEventTypes work even when
        // it is not shown in the toolbar.
        addEventTool = new AddEventTool(latestEventList);
        addEventTool.installOn(waveDataWidget, false);

        rotateLeadsTool = new RotateLeadsTool();
        rotateLeadsTool.installOn(waveDataWidget, false);

        getStyleClass().add("wavewidget");

        BorderPane innerPane = new BorderPane();
        innerPane.setCenter(waveDataWidget);
        innerPane.setBottom(timeLine);

        Label filteringLabel = new Label(I18N.translate(RhythmMxNPane.class, "RhythmPane.Filtering.Text"));
        filteringLabel.getStyleClass().add("filtering-label");
        filteringLabel.visibleProperty().bind(filtering);
        // Mouse-transparent so that clicks and drags on the label reach the widget beneath it in
        // the StackPane.
        filteringLabel.setMouseTransparent(true);

        setCenter(new StackPane(innerPane, filteringLabel));
        final VBox toolbar = new VBox(scaleChangeTool, magnifierTool, intervalTool);
        if (latestEventList != null) {
            toolbar.getChildren().add(addEventTool);
        }
        // Only the page layout shows the rotate tool, which matches updateCurveLayout passing the
        // row count to that tool only in this case.
        if (viewLayout == ERhythmMxNViewLayout.PageLayout) {
            toolbar.getChildren().add(rotateLeadsTool);
        }
        setLeft(toolbar);

        // The grid is resized first because updateSignalsOnLayout asks the grid for its row count
        // when it builds the signal list.
        leadConfiguration.addListener(e -> {
            updateCurveLayout();
            updateSignalsOnLayout();
        });
        // A new lead order keeps the grid size and only reassigns the signals.
        leadOrder.addListener(e -> updateSignalsOnLayout());
        leadTitleVAlignProperty.addListener(e -> updateLeadTitleVAlignment());
        // Each change to the list, whether an add, remove or replace, passes the full current
        // marker set to the factory.
        displayedMarkers.addListener((ListChangeListener<EMarker>) e -> updateMarkerLayers());

        waveDataWidget.setOnScroll(new WaveWidgetScrollHandler(waveDataWidget.getCurveGroup(), waveDataWidgetController, scaleChangeTool, timeLine));
    }


    public WaveDataWidget getWaveDataWidget() {
        return waveDataWidget;
    }


    /**
     * Converts the time to a sample index using the sampling frequency of the currently loaded
     * sample data, so sample data must be set before this is called.
     */
    public void ensureVisibility(final int timeInMs) {
        int sampleIdx = (int) waveDataWidgetController.getSampleData().getMetaData().getSamplingFrequency().getSamplesForMilliseconds(timeInMs);
        waveDataWidgetController.ensureVisibility(sampleIdx);
    }

    /**
     * Applies the lead title alignment to the curve layer factory, used for new layers,
     * and to all existing curve layers of the widget.
     */
    private void updateLeadTitleVAlignment() {
        curveLayerFactory.setTitleVAlign(leadTitleVAlignProperty.get());
        // The factory setting covers only layers created later, so the layers that already exist
        // are updated one by one.
        for (IEcgCurveLayer layer : waveDataWidget.getCurveLayers()) {
            layer.setTitleVAlign(leadTitleVAlignProperty.get());
        }
    }


    /**
     * The cast to the raw factory type calls addMarkersToDisplay with an array copy of the whole
     * list, not just the changed entries.
     */
    private void updateMarkerLayers() {
        ((DefaultCurveLayerFactory) curveLayerFactory).addMarkersToDisplay(displayedMarkers.toArray(new EMarker[displayedMarkers.size()]));
    }


    /********************************************************************************************************************************
     *
     * Properties
     *
     ********************************************************************************************************************************/

    public ObservableList<EMarker> getDisplayedMarkers() {
        return displayedMarkers;
    }


    public EVerticalAlign getLeadTitleVAlign() {
        return leadTitleVAlignProperty.get();
    }


    public void setLeadTitleVAlign(EVerticalAlign valign) {
        leadTitleVAlignProperty.set(valign);
    }


    public ObjectProperty<EVerticalAlign> leadTitleVAlignProperty() {
        return leadTitleVAlignProperty;
    }


    public ELeadConfiguration getLeadConfiguration() {
        return leadConfiguration.get();
    }


    public void setLeadConfiguration(final ELeadConfiguration leadConfiguration) {
        this.leadConfiguration.set(leadConfiguration);
    }


    public ObjectProperty<ELeadConfiguration> leadConfigurationProperty() {
        return leadConfiguration;
    }


    public ELeadOrder getLeadOrder() {
        return leadOrder.get();
    }


    public void setLeadOrder(final ELeadOrder leadOrder) {
        this.leadOrder.set(leadOrder);
    }


    public ObjectProperty<ELeadOrder> leadOrderProperty() {
        return leadOrder;
    }


    public IntegerProperty startTimeProperty() {
        return timeLine.startTimeProperty();
    }


    /**
     * Recreates the list of signals for the current lead configuration, lead order
     * and row count of the curve layout.
     */
    private void updateSignalsOnLayout() {
        // The row count is passed so that the signal list is arranged for the current grid. For
        // this reason the grid must already hold its new size.
        final List<ISignal> ecgSignals = LeadOrderUtil.getSignalsForLeadConfiguration(leadConfiguration.get(), leadOrder.get(), curveGridLayout.getRowCount());
        waveDataWidget.getCurveGroup().getCurveLayerLayout().setSignalList(ecgSignals);
        // The rotate tool gets the same list that is laid out, so it can offer only the displayed
        // signals.
        rotateLeadsTool.setAvailableSignals(ecgSignals);
    }


    /**
     * Recreates the columns and rows of the MxN curve layout for the current lead configuration.
     */
    private void updateCurveLayout() {
        // Example with 12 leads: one column gives 1 x 12. Two columns give 2 x (12+1)/2 = 6 rows,
        // and the page layout gives 1 x 6. For 15 leads the formula gives 8 rows. Nine leads are
        // special-cased to 6 rows, where the formula would give 5.
        final int signalCount = leadConfiguration.get().getLeadGroup().getNumberOfLeads();
        switch (viewLayout) {
            case OneColumnLayout:
                curveGridLayout.setColumnCount(1);
                curveGridLayout.setRowCount(signalCount);
                break;
            case TwoColumnLayout:
                curveGridLayout.setColumnCount(2);
                curveGridLayout.setRowCount(signalCount == 9 ? 6 : (signalCount + 1) / 2);
                break;
            case PageLayout:
                curveGridLayout.setColumnCount(1);
                curveGridLayout.setRowCount(signalCount == 9 ? 6 : (signalCount + 1) / 2);
                // Tell the RotateLeadsTool the new row count.
                rotateLeadsTool.setRowCount(curveGridLayout.getRowCount());
                break;
            default:
                // Reached only by an ERhythmMxNViewLayout constant that has no case above.
                throw new IllegalStateException("ViewLayout is unknown: " + viewLayout.name());
        }
    }


    public void setMetaDataInfoVisible(boolean metaDataVisible) {
        waveDataWidget.getCurveGroup().setMetaDataInfoVisible(metaDataVisible);
    }


    /********************************************************************************************************************************
     *
     * Data and Properties
     *
     ********************************************************************************************************************************/

    public ObjectProperty<IImmutableSampleList2D> sampleDataProperty() {
        return waveDataWidgetController.sampleDataProperty();
    }


    public BooleanProperty filteringProperty() {
        return filtering;
    }


    public ObservableList<String> getPredefinedEventTexts() {
        return addEventTool.getPredefinedEventTexts();
    }


    public ObservableList<EEventType> getEventTypes() {
        return addEventTool.getEventTypes();
    }


    public void setColors(final ObservableList<ColorSection> colors) {
        this.colors = colors;
    }


    /********************************************************************************************************************************
     *
     * ILifecycleComponent
     *
     ********************************************************************************************************************************/

    @Override
    public void onResume() {
        curveLayerFactory.leadLineWidthProperty().bind(EcgDisplaySettings.LEAD_LINE_WIDTH);

        // The font sizes are read once per resume and not bound, so a changed font setting applies
        // at the next resume. onPause therefore does not undo them.
        curveLayerFactory.setLeadFontSize(FontSettings.getSmallFontSizeInMM());
        waveDataWidget.gridColorLightnessProperty().bind(EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
        waveDataWidget.gridColorProperty().bind(EcgDisplaySettings.GRID_COLOR);
        waveDataWidget.getCurveGroup().setFontSize(FontSettings.getSmallFontSizeInMM());

        // The bidirectional content binding keeps the time line's colors and the list given to
        // setColors equal in both directions.
        Bindings.bindContentBidirectional(timeLine.getColors(), colors);

        scaleChangeTool.selectedAmplitudeProperty().bindBidirectional(amplitude);
        scaleChangeTool.selectedSpeedProperty().bindBidirectional(speed);
        // While resumed, new events are placed relative to the time line's current start time.
        addEventTool.startTimeProperty().bind(timeLine.startTimeProperty());

        // measurements may be null, for example when the interval tool has no source to bind to;
        // onPause checks the same condition, so bind and unbind stay paired.
        if (measurements != null) {
            intervalTool.measurementsProperty().bindBidirectional(measurements);
        }
    }


    @Override
    public void onPause() {
        waveDataWidget.gridColorLightnessProperty().unbind();
        waveDataWidget.gridColorProperty().unbind();

        curveLayerFactory.leadLineWidthProperty().unbind();

        // Must use the same list instance that onResume bound, which is why colors should not be
        // replaced while resumed.
        Bindings.unbindContentBidirectional(timeLine.getColors(), colors);

        scaleChangeTool.selectedAmplitudeProperty().unbindBidirectional(amplitude);
        scaleChangeTool.selectedSpeedProperty().unbindBidirectional(speed);
        addEventTool.startTimeProperty().unbind();

        if (measurements != null) {
            intervalTool.measurementsProperty().unbindBidirectional(measurements);
        }
    }


    /**
     * Center view for time.
     */
    public void centerViewForTime(final int time) {
        // Centres the window on the time, clamped first at the last possible start and then at 0.
        // Example: duration 60000, displayed 10000 and time 58000 give 53000, which is clamped to
        // 50000. Time 3000 gives -2000, which is clamped to 0 even in a recording shorter than 10000.
        int startTime = time - (timeLine.displayedDurationProperty().get() / 2);
        startTime = Math.min(startTime, timeLine.durationProperty().get() - timeLine.displayedDurationProperty().get());
        startTime = Math.max(0, startTime);
        // While resumed, the add-event tool follows this new start time through the binding made
        // in onResume.
        timeLine.startTimeProperty().set(startTime);
    }
}
