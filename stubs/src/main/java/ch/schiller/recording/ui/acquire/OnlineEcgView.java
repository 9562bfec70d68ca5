package ch.schiller.recording.ui.acquire;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.fx.components.wavewidget.SimpleDataController;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.MillimeterPaperLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractCurveLayerLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.recording.acquire.LeadEvent;
import ch.schiller.recording.ui.EViewLayout;
import ch.schiller.services.datamanager.DataDevices;

import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

// Replacement for the missing library type ch.schiller.recording.ui.acquire.OnlineEcgView, written from its callers: the
// live ECG of the device. Its sample listener takes the "data" results of the data devices; the last seconds are shown
// in a wave widget with the leads of the lead configuration arranged as the layout says. A click on a curve fires a
// LeadEvent for its lead.
public class OnlineEcgView extends StackPane
{
    private static final String DATA = "data";
    private static final int SHOWN_MS = 10_000;

    private final WaveDataWidget widget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);
    private final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory = DefaultCurveLayerFactory.offlineFactory();
    private final SimpleDataController dataController = new SimpleDataController(widget.getCurveGroup());
    private final GridLayerLayout curveGridLayout = new GridLayerLayout(widget.getCurveGroup(), curveLayerFactory, 2, 6);
    private final ObjectProperty<EViewLayout> layout = new SimpleObjectProperty<>(EViewLayout._2x6);
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final ObjectProperty<ELeadConfiguration> leadConfiguration = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<Color> backgroundColor = new SimpleObjectProperty<>(Color.WHITE);
    private final ObjectProperty<Color> scaleColor = new SimpleObjectProperty<>(Color.BLACK);
    private final BooleanProperty invertLightness = new SimpleBooleanProperty();
    private final Object lock = new Object();
    private final Timeline refresh = new Timeline(new KeyFrame(javafx.util.Duration.millis(100), event -> showLatest()));
    private final DataDevices.IDataListener sampleListener = (source, name, data) ->
    {
        if (DATA.equals(name))
        {
            append(data);
        }
    };
    private MutableSampleArray2D buffer;
    private boolean changed;

    public OnlineEcgView()
    {
        getStyleClass().add("online-ecg-view");
        widget.getCurveGroup().setCurveLayerLayout(curveGridLayout);
        widget.getCurveGroup().setMmPerY(10);
        widget.getCurveGroup().setMmPerSecond(25);
        // live curves and lead names are light, as on the online display's dark paper, unless the caller sets its own
        curveLayerFactory.setLeadColor(Color.GREEN.brighter());
        refresh.setCycleCount(Timeline.INDEFINITE);
        final InvalidationListener signals = observable -> updateSignals();
        leadOrder.addListener(signals);
        leadConfiguration.addListener(signals);
        layout.addListener(observable ->
        {
            final EViewLayout viewLayout = layout.get();
            if (viewLayout != null && viewLayout != EViewLayout.Undefined)
            {
                curveGridLayout.setColumnCount(viewLayout.getColumnCount());
                curveGridLayout.setRowCount(viewLayout.getRowCount());
            }
            updateSignals();
        });
        // the paper is painted in the background colour, its grid lightness inverted for dark backgrounds
        final MillimeterPaperLayer paper = widget.getLayeredCanvas().getLayers(MillimeterPaperLayer.class, true).get(0);
        paper.backgroundColorProperty().bind(backgroundColor);
        paper.invertLightnessProperty().bind(invertLightness);
        widget.setOnMouseClicked(event ->
        {
            if (event.getButton() == MouseButton.PRIMARY && widget.getCurveLayerAt(widget.toCanvas(event)) != null)
            {
                fireEvent(new LeadEvent(LeadEvent.LEAD_SELECTED, widget.getCurveLayerAt(widget.toCanvas(event)).getSignal()));
            }
        });
        getChildren().add(widget);
    }

    /** The listener to register with the data devices for visualisation data. */
    public DataDevices.IDataListener getSampleListener()
    {
        return sampleListener;
    }

    public CurveGroupLayer getCurveGroup()
    {
        return widget.getCurveGroup();
    }

    public AbstractCurveLayerLayout getCurveGridLayout()
    {
        return curveGridLayout;
    }

    public ObjectProperty<EViewLayout> layoutProperty()
    {
        return layout;
    }

    public ObjectProperty<ELeadOrder> leadOrderProperty()
    {
        return leadOrder;
    }

    public ObjectProperty<ELeadConfiguration> leadConfigurationProperty()
    {
        return leadConfiguration;
    }

    public void setLeadOrder(ELeadOrder value)
    {
        leadOrder.set(value);
    }

    public void setLeadConfiguration(ELeadConfiguration value)
    {
        leadConfiguration.set(value);
    }

    public ObjectProperty<Color> backgroundColorProperty()
    {
        return backgroundColor;
    }

    public ObjectProperty<EGridColor> gridColorProperty()
    {
        return widget.gridColorProperty();
    }

    public ObjectProperty<EGridColorLightness> gridColorLightnessProperty()
    {
        return widget.gridColorLightnessProperty();
    }

    /** Whether the grid lightness is inverted, for dark backgrounds. */
    public BooleanProperty invertLightnessProperty()
    {
        return invertLightness;
    }

    public ObjectProperty<Color> scaleColorProperty()
    {
        return scaleColor;
    }

    public ObjectProperty<Color> textColorProperty()
    {
        return widget.getCurveGroup().textColorProperty();
    }

    public ObjectProperty<Color> leadColorProperty()
    {
        return curveLayerFactory.leadColorProperty();
    }

    public ObjectProperty<ELineWidth> lineWidthProperty()
    {
        return curveLayerFactory.leadLineWidthProperty();
    }

    public DoubleProperty mmPerYProperty()
    {
        return widget.getCurveGroup().mmPerYProperty();
    }

    public DoubleProperty mmPerSecondProperty()
    {
        return widget.getCurveGroup().mmPerSecondProperty();
    }

    public DoubleProperty fontSizeProperty()
    {
        return widget.getCurveGroup().fontSizeProperty();
    }

    /** Forgets the samples shown. */
    public void reset()
    {
        synchronized (lock)
        {
            buffer = null;
            changed = true;
        }
        dataController.sampleDataProperty().set(null);
    }

    /** Starts showing the samples as they come. */
    public void start()
    {
        refresh.play();
    }

    public void stop()
    {
        refresh.stop();
    }

    public void onResume()
    {
        updateSignals();
    }

    public void onPause()
    {
        showLatest();
    }

    private void append(IImmutableSampleList2D data)
    {
        if (data == null || data.getMetaData().getSignalIds().stream().noneMatch(signal -> signal instanceof EECGSignal))
        {
            return;
        }
        synchronized (lock)
        {
            final int capacity = (int) data.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(SHOWN_MS);
            if (buffer == null || !buffer.getMetaData().getSignalIds().equals(data.getMetaData().getSignalIds()))
            {
                buffer = MutableSampleArray2D.createEmptyArray(data.getMetaData(), capacity * 2);
            }
            buffer.add(data);
            if (buffer.getSampleCount() > capacity * 2)
            {
                final IImmutableSampleList2D kept = SampleWindow.last(buffer, capacity);
                buffer = MutableSampleArray2D.createEmptyArray(data.getMetaData(), capacity * 2);
                buffer.add(kept);
            }
            changed = true;
        }
    }

    private void showLatest()
    {
        final IImmutableSampleList2D shown;
        synchronized (lock)
        {
            if (!changed || buffer == null)
            {
                return;
            }
            changed = false;
            final int capacity = (int) buffer.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(SHOWN_MS);
            shown = SampleWindow.last(buffer, capacity);
        }
        dataController.sampleDataProperty().set(shown);
    }

    private void updateSignals()
    {
        final ELeadConfiguration configuration = leadConfiguration.get();
        final ELeadOrder order = leadOrder.get() == null ? ELeadOrder.STANDARD : leadOrder.get();
        final List<ISignal> signals = configuration == null ? List.of() : configuration.getSignals(order);
        final EViewLayout viewLayout = layout.get();
        final int shown = viewLayout == null || viewLayout == EViewLayout.Undefined ? signals.size()
            : Math.min(signals.size(), viewLayout.getSignalCount());
        curveGridLayout.setSignalList(signals.subList(0, shown));
    }

    /** The last samples of a sample list. */
    private static final class SampleWindow
    {
        private SampleWindow()
        {
        }

        static IImmutableSampleList2D last(MutableSampleArray2D source, int count)
        {
            final int from = Math.max(0, source.getSampleCount() - count);
            final int signals = source.getSignalCount();
            final int[][] values = new int[signals][source.getSampleCount() - from];
            for (int s = 0; s < signals; s++)
            {
                for (int i = from; i < source.getSampleCount(); i++)
                {
                    values[s][i - from] = source.getValue(s, i);
                }
            }
            return MutableSampleArray2D.createArray(source.getMetaData(), values).cloneReadOnly();
        }
    }
}
