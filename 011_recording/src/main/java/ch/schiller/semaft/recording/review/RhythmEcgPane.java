/*
 * Builds the rhythm ECG review view: a wave widget with a horizontal and a vertical timeline, a
 * column of tools on the left, and a "filtering" label layered over the curves. The constructor
 * connects a TimeLineDataController to the widget's curve group and timelines, and gives the curve
 * group a continuous-signals layout whose layers come from an offline curve layer factory. Display
 * settings and the caller's properties are handed to a LifecycleComponentHelper, and
 * onResume/onPause notify it. onResume also sets font sizes and content-binds the timeline colors
 * to the colors list; onPause undoes that binding. Callers supply the recording through
 * sampleDataProperty, and each new value clears the widget's active tool.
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
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.wavewidget.TimeLineDataController;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.EVerticalAlign;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layer.WaveWidgetScrollHandler;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.ContinuousSignalsLayout;
import ch.schiller.fx.components.wavewidget.timeline.ColorSection;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.timeline.VerticalTimeLine;
import ch.schiller.fx.components.wavewidget.tool.AddEventTool;
import ch.schiller.fx.components.wavewidget.tool.CreateRestingEcgIntervalTool;
import ch.schiller.fx.components.wavewidget.tool.HeartrateIntervalSupplier;
import ch.schiller.fx.components.wavewidget.tool.IntervalTool;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.fx.components.wavewidget.tool.PrintRangeTool;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.fx.components.wavewidget.tool.SelectSingleLeadTool;
import ch.schiller.recording.rhythmecg.IRhythmEcgModel;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class RhythmEcgPane extends BorderPane implements ILifecycleComponent
{
    /**
     * Starts as UNDEFINED and is registered with the lifecycle helper as the source for the
     * single-lead tool's lead configuration.
     */
    private final ObjectProperty<ELeadConfiguration> leadConfiguration =
        new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    /**
     * Registered with the lifecycle helper as the source for the single-lead tool's lead order.
     */
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    /**
     * A listener set up in the constructor pushes every change to the curve layer factory and to
     * each existing curve layer.
     */
    private final ObjectProperty<EVerticalAlign> leadTitleVAlign = new SimpleObjectProperty<>(EVerticalAlign.CENTER);
    /**
     * Only drives the visibility of the overlaid filtering label; nothing else reads it.
     */
    private final BooleanProperty filtering = new SimpleBooleanProperty(false);
    /**
     * Each list change passes a snapshot of the whole list to the curve layer factory, so the
     * factory receives the full current set every time.
     */
    private final ObservableList<EMarker> displayedMarkers = FXCollections.observableArrayList();

    // Properties bound to lifecycle
    private final LifecycleComponentHelper lifecycleHelper = new LifecycleComponentHelper();

    /**
     * Kept as a field because rhythmLeadProperty exposes its selected signal.
     */
    private final SelectSingleLeadTool selectLeadTool;
    /**
     * Kept as a field so the predefined event texts and event types can be exposed to callers.
     */
    private final AddEventTool addEventTool;
    private final TimeLine timeLine = new TimeLine();
    private final WaveDataWidget waveDataWidget;
    private final TimeLineDataController waveDataWidgetController;
    private final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory;

    private final VBox toolContainer = new VBox();

    /**
     * Starts as an empty list and is replaced by setColors; it is content-bound to the timeline
     * colors only while resumed, using whichever list the field holds when onResume runs.
     */
    private ObservableList<ColorSection> colors = FXCollections.emptyObservableList();

    /**
     * Assembles the widget, timelines and tools; the amplitude and speed lists are added into the
     * scale tool, and measurements may be null, in which case the interval tool gets no
     * measurements binding.
     */
    public RhythmEcgPane(ObjectProperty<IEventList> latestEventList, ObjectProperty<EWaveWidgetAmplitude> amplitude,
        ObjectProperty<EWaveWidgetSpeed> speed, ObjectProperty<IImmutableMeasurementSet> measurements,
        List<EWaveWidgetAmplitude> amplitudes, List<EWaveWidgetSpeed> speeds)
    {
        final VerticalTimeLine verticalTimeLine = new VerticalTimeLine();
        this.waveDataWidget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);

        // Grid lightness and grid color come from the ECG display settings through the lifecycle
        // helper's on-resume bindings.
        lifecycleHelper.bindOnResume(this.waveDataWidget.gridColorLightnessProperty(),
            EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
        lifecycleHelper.bindOnResume(this.waveDataWidget.gridColorProperty(), EcgDisplaySettings.GRID_COLOR);

        this.waveDataWidgetController =
            new TimeLineDataController(this.waveDataWidget.getCurveGroup(), timeLine, verticalTimeLine);
        // Whenever new sample data is set, the active tool is cleared so no tool stays engaged
        // across a change of recording.
        this.waveDataWidgetController.sampleDataProperty().addListener(
            (ChangeListener<IImmutableSampleList2D>) (observable, oldValue, newValue) -> this.waveDataWidget
                .activeToolProperty()
                .set(null));

        this.curveLayerFactory = DefaultCurveLayerFactory.offlineFactory();
        // The factory receives the initial alignment before any layer exists; later changes reach
        // it through updateLeadTitleVAlignment.
        this.curveLayerFactory.setTitleVAlign(leadTitleVAlign.get());
        this.curveLayerFactory.setShowLeadName(false);
        lifecycleHelper.bindOnResume(this.curveLayerFactory.leadLineWidthProperty(), EcgDisplaySettings.LEAD_LINE_WIDTH);
        // The layout creates the curve layers through this factory, so the factory settings above
        // apply to every layer it builds.
        this.waveDataWidget.getCurveGroup()
            .setCurveLayerLayout(new ContinuousSignalsLayout(this.waveDataWidget.getCurveGroup(), curveLayerFactory));

        getStyleClass().add("wavewidget");
        // The label is stacked over the inner pane and made mouse-transparent, so clicks and drags
        // on the curves still reach the widget while it is shown.
        final Label filteringLabel = new Label(I18N.translate(RhythmEcgPane.class, "RhythmPane.Filtering.Text"));
        filteringLabel.getStyleClass().add("filtering-label");
        filteringLabel.visibleProperty().bind(filtering);
        filteringLabel.setMouseTransparent(true);
        final BorderPane innerPane = new BorderPane();
        innerPane.setCenter(this.waveDataWidget);
        innerPane.setBottom(timeLine);
        innerPane.setLeft(verticalTimeLine);
        setCenter(new StackPane(innerPane, filteringLabel));

        // Add wave data widget tools.
        final IntervalTool intervalTool = new IntervalTool(new HeartrateIntervalSupplier(measurements));
        // The interval tool shows intervals but is made non-editable right after installation.
        intervalTool.installOn(this.waveDataWidget, false);
        intervalTool.editableProperty().set(false);
        // The supplier receives measurements even when null; only the bidirectional binding is
        // skipped.
        if (measurements != null)
        {
            lifecycleHelper.bindBidirectionalOnResume(intervalTool.measurementsProperty(), measurements);
        }

        final ScaleChangeTool scaleChangeTool = new ScaleChangeTool();
        scaleChangeTool.installOn(this.waveDataWidget, false);
        scaleChangeTool.getAmplitudes().addAll(amplitudes);
        scaleChangeTool.getSpeeds().addAll(speeds);
        // Amplitude and speed are bound both ways, so a choice made in the tool is written back to
        // the caller's properties.
        lifecycleHelper.bindBidirectionalOnResume(scaleChangeTool.selectedAmplitudeProperty(), amplitude);
        lifecycleHelper.bindBidirectionalOnResume(scaleChangeTool.selectedSpeedProperty(), speed);

        final MagnifierTool magnifierTool = new MagnifierTool();
        magnifierTool.installOn(this.waveDataWidget, false);

        final MeasurementTool measureTool = new MeasurementTool(3.0);
        // Unlike the other tools, it is installed with true and is not added to the tool column.
        measureTool.installOn(waveDataWidget, true);

        this.selectLeadTool = new SelectSingleLeadTool();
        this.selectLeadTool.installOn(this.waveDataWidget, false);
        // Lead order and configuration flow one way, from this pane's properties into the tool.
        lifecycleHelper.bindOnResume(this.selectLeadTool.leadOrderProperty(), leadOrder);
        lifecycleHelper.bindOnResume(this.selectLeadTool.leadConfigurationProperty(), leadConfiguration);

        this.addEventTool = new AddEventTool(latestEventList);
        this.addEventTool.installOn(this.waveDataWidget, false);
        // The raw Property cast allows the event tool's start time to follow the timeline's
        // integer start time property.
        lifecycleHelper.bindOnResume((Property) addEventTool.startTimeProperty(), timeLine.startTimeProperty());

        // Sets the top-to-bottom order of the tool column; tools added later by
        // createRestingFromRhythmTool or addPrintRangeTool go below these.
        this.toolContainer.getChildren().addAll(scaleChangeTool, magnifierTool, intervalTool, selectLeadTool, addEventTool);
        setLeft(this.toolContainer);

        leadTitleVAlign.addListener(e -> updateLeadTitleVAlignment());

        displayedMarkers.addListener((ListChangeListener<EMarker>) e -> updateMarkerLayers());

        // The scroll handler shares the curve group, controller, scale tool and timeline, so
        // scrolling can act on position and scale together.
        waveDataWidget.setOnScroll(new WaveWidgetScrollHandler(waveDataWidget.getCurveGroup(),
            waveDataWidgetController, scaleChangeTool, timeLine));
    }

    /**
     * Ensures that the given time is visible. Does nothing if no sample data is set.
     * @param timeInMs time to ensure visibility
     */
    public void ensureVisibility(int timeInMs)
    {
        // Without sample data there is no sampling frequency to convert the time, so the call
        // returns early.
        if (this.waveDataWidgetController.getSampleData() == null)
            return;
        // The millisecond time is converted into a sample index with the recording's own sampling
        // frequency, then narrowed to int.
        final int sampleIdx = (int)this.waveDataWidgetController.getSampleData().getMetaData().getSamplingFrequency()
            .getSamplesForMilliseconds(timeInMs);
        this.waveDataWidgetController.ensureVisibility(sampleIdx);
    }

    /**
     * Updates the factory for layers created later and loops over the current layers, so both
     * existing and future curves use the new alignment.
     */
    private void updateLeadTitleVAlignment()
    {
        curveLayerFactory.setTitleVAlign(leadTitleVAlign.get());
        for (IEcgCurveLayer layer : waveDataWidget.getCurveLayers())
        {
            layer.setTitleVAlign(leadTitleVAlign.get());
        }
    }

    /**
     * Passes the whole list as an array each time instead of applying the individual change.
     */
    private void updateMarkerLayers()
    {
        curveLayerFactory.addMarkersToDisplay(displayedMarkers.toArray(new EMarker[displayedMarkers.size()]));
    }

    public ObservableList<EMarker> getDisplayedMarkers()
    {
        return displayedMarkers;
    }

    public EVerticalAlign getLeadTitleVAlign()
    {
        return this.leadTitleVAlign.get();
    }

    public void setLeadTitleVAlign(EVerticalAlign valign)
    {
        this.leadTitleVAlign.set(valign);
    }

    public ObjectProperty<EVerticalAlign> leadTitleVAlignProperty()
    {
        return this.leadTitleVAlign;
    }

    public ELeadConfiguration getLeadConfiguration()
    {
        return this.leadConfiguration.get();
    }

    public void setLeadConfiguration(ELeadConfiguration leadConfiguration)
    {
        this.leadConfiguration.set(leadConfiguration);
    }

    public ObjectProperty<ELeadConfiguration> leadConfigurationProperty()
    {
        return this.leadConfiguration;
    }

    public ELeadOrder getLeadOrder()
    {
        return this.leadOrder.get();
    }

    public void setLeadOrder(ELeadOrder leadOrder)
    {
        this.leadOrder.set(leadOrder);
    }

    public ObjectProperty<ELeadOrder> leadOrderProperty()
    {
        return this.leadOrder;
    }

    public void setMetaDataInfoVisible(boolean visible)
    {
        this.waveDataWidget.getCurveGroup().setMetaDataInfoVisible(visible);
    }

    /**
     * The controller's property, so setting it replaces the displayed recording and clears the
     * active tool.
     */
    public ObjectProperty<IImmutableSampleList2D> sampleDataProperty()
    {
        return this.waveDataWidgetController.sampleDataProperty();
    }

    public ObservableList<String> getPredefinedEventTexts()
    {
        return this.addEventTool.getPredefinedEventTexts();
    }

    public ObservableList<EEventType> getEventTypes()
    {
        return this.addEventTool.getEventTypes();
    }

    public IntegerProperty startTimeProperty()
    {
        return timeLine.startTimeProperty();
    }

    public BooleanProperty filteringProperty()
    {
        return filtering;
    }

    /**
     * The signal currently chosen in the single-lead tool.
     */
    public ObjectProperty<ISignal> rhythmLeadProperty()
    {
        return selectLeadTool.selectedSignalProperty();
    }

    public WaveDataWidget getWaveDataWidget()
    {
        return waveDataWidget;
    }

    /**
     * Each call builds and appends a new tool; the event handler gets the timeline, the tool and
     * the recorder flag. The disable condition is built twice with the same inputs: one binding
     * goes to the create action and the other drives the tool's disableProperty.
     */
    public void createRestingFromRhythmTool(IRhythmEcgModel rhythmModel, boolean usedInRecorder)
    {
        final CreateRestingEcgIntervalTool recgTool = new CreateRestingEcgIntervalTool();
        final CreateRestingFromRhythmEcgEventHandler eventHandler =
            new CreateRestingFromRhythmEcgEventHandler(rhythmModel, timeLine, recgTool, usedInRecorder);
        recgTool.setCreateAction(eventHandler, createRestingFromRhythmDisableBinding(eventHandler, rhythmModel));
        recgTool.installOn(waveDataWidget, false);
        recgTool.disableProperty().bind(createRestingFromRhythmDisableBinding(eventHandler, rhythmModel));
        toolContainer.getChildren().add(recgTool);
    }

    /**
     * The tool is installed on the widget and appended to the bottom of the tool column.
     */
    public void addPrintRangeTool(PrintRangeTool printRangeTool)
    {
        printRangeTool.installOn(waveDataWidget, false);
        toolContainer.getChildren().add(printRangeTool);
    }

    /**
     * Only stores the list; the timeline picks it up through the content binding made in onResume.
     */
    public void setColors(ObservableList<ColorSection> colors)
    {
        this.colors = colors;
    }

    @Override
    public void onResume()
    {
        // Font sizes are read from the settings on every resume, so a settings change takes effect
        // the next time the pane resumes.
        waveDataWidget.getCurveGroup().setFontSize(FontSettings.getSmallFontSizeInMM());
        curveLayerFactory.setLeadFontSize(FontSettings.getSmallFontSizeInMM());
        // A bidirectional content binding keeps the timeline colors and the colors list holding
        // the same elements, with changes flowing either way.
        Bindings.bindContentBidirectional(timeLine.getColors(), colors);
        lifecycleHelper.notifyResume();
    }

    @Override
    public void onPause()
    {
        // The helper is notified before the colors are unbound, the reverse of the order used in
        // onResume.
        lifecycleHelper.notifyPause();
        Bindings.unbindContentBidirectional(timeLine.getColors(), colors);
    }

    private BooleanExpression createRestingFromRhythmDisableBinding(
        final CreateRestingFromRhythmEcgEventHandler eventHandler, IRhythmEcgModel rhythmModel)
    {
        // Recomputed when the handler's running state, the rhythm sample data or the displayed
        // duration changes. Example: displayed duration 12000, handler idle, data at 500 Hz gives
        // false, so the tool is enabled; at 250 Hz or with a duration of 9000 it gives true.
        return Bindings.createBooleanBinding(() -> {
            // lessThan builds a temporary binding on each evaluation, and only its current value
            // is read.
            final boolean notLongEnough =
                timeLine.displayedDurationProperty().lessThan(10000).get();
            final boolean running = eventHandler.eventHandlerRunningProperty().get();
            final IImmutableSampleList2D rhythm = rhythmModel.rhythmSampleDataProperty().get();
            final SamplingFrequency samplingFreq = rhythm.getMetaData().getSamplingFrequency();
            final boolean sampleFreqNotOk =
                samplingFreq != SamplingFrequency._1000HZ
                    && samplingFreq != SamplingFrequency._500HZ;
            return notLongEnough || running || sampleFreqNotOk;
        }, eventHandler.eventHandlerRunningProperty(), rhythmModel.rhythmSampleDataProperty(),
            timeLine.displayedDurationProperty());
    }
}
