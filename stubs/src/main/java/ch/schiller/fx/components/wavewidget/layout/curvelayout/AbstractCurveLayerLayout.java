package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractCurveLayerLayout,
// written from its callers: makes one curve layer per signal of its signal list in its curve group, places them and
// hands each the samples of its signal from the first sample to show on.
public abstract class AbstractCurveLayerLayout
{
    private final CurveGroupLayer curveGroup;
    private final ICurveLayerFactory<? extends AbstractEcgCurveLayer> layerFactory;
    private final ObservableList<ISignal> signalList = FXCollections.observableArrayList();
    private final ObservableList<IEcgCurveLayer> ecgCurveLayers = FXCollections.observableArrayList();
    private final ObjectProperty<ISampleList2D> sampleList2D = new SimpleObjectProperty<>();
    private final IntegerProperty startSample = new SimpleIntegerProperty();
    private final BooleanProperty centered = new SimpleBooleanProperty(false);
    private final ReadOnlyIntegerWrapper displayedDuration = new ReadOnlyIntegerWrapper();
    private final Map<IEcgCurveLayer, Rect2D> layoutBounds = new HashMap<>();

    protected AbstractCurveLayerLayout(CurveGroupLayer curveGroup, ICurveLayerFactory<? extends AbstractEcgCurveLayer> layerFactory)
    {
        this.curveGroup = curveGroup;
        this.layerFactory = layerFactory;
        signalList.addListener((ListChangeListener<ISignal>) c -> {
            if (isInstalled())
            {
                rebuildLayers();
            }
        });
        sampleList2D.addListener((o, a, b) -> updateSampleData());
        startSample.addListener((o, a, b) -> updateSampleData());
        centered.addListener((o, a, b) -> updateSampleData());
    }

    public CurveGroupLayer getCurveGroup()
    {
        return curveGroup;
    }

    protected ICurveLayerFactory<? extends AbstractEcgCurveLayer> getLayerFactory()
    {
        return layerFactory;
    }

    private boolean isInstalled()
    {
        return curveGroup.getCurveLayerLayout() == this;
    }

    public void setSignalList(List<ISignal> signals)
    {
        signalList.setAll(signals == null ? List.of() : signals);
    }

    public ObservableList<ISignal> getSignalList()
    {
        return signalList;
    }

    public int getSignalCount()
    {
        return signalList.size();
    }

    /** The signals that get a curve layer, in layout order. */
    protected List<ISignal> getDisplayedSignals()
    {
        return signalList;
    }

    public ObservableList<IEcgCurveLayer> getEcgCurveLayers()
    {
        return ecgCurveLayers;
    }

    public List<IEcgCurveLayer> getLayersBySignal(ISignal signal)
    {
        List<IEcgCurveLayer> result = new ArrayList<>();
        for (IEcgCurveLayer layer : ecgCurveLayers)
        {
            if (java.util.Objects.equals(layer.getSignal(), signal))
            {
                result.add(layer);
            }
        }
        return result;
    }

    public ObjectProperty<ISampleList2D> sampleList2DProperty()
    {
        return sampleList2D;
    }

    /** Index of the first sample shown. */
    public IntegerProperty startSampleProperty()
    {
        return startSample;
    }

    /** Takes the curve layers of this layout out of the group. */
    public void removeLayers()
    {
        for (IEcgCurveLayer layer : ecgCurveLayers)
        {
            if (layer instanceof AbstractEcgCurveLayer)
            {
                ((AbstractEcgCurveLayer) layer).mmPerSecondProperty().unbind();
                ((AbstractEcgCurveLayer) layer).mmPerYProperty().unbind();
            }
            curveGroup.removeLayer(layer);
        }
        layoutBounds.clear();
        ecgCurveLayers.clear();
    }

    /** Makes the curve layers for the displayed signals anew. */
    public void rebuildLayers()
    {
        removeLayers();
        List<IEcgCurveLayer> layers = new ArrayList<>();
        for (ISignal signal : getDisplayedSignals())
        {
            AbstractEcgCurveLayer layer = layerFactory.createCurveLayer(signal);
            layer.setKeepNameSpace(isNameSpaceKept());
            layer.mmPerSecondProperty().bind(curveGroup.mmPerSecondProperty());
            layer.mmPerYProperty().bind(curveGroup.mmPerYProperty());
            curveGroup.addLayer(EDepthOrder.CURVE.getLayerZ(), layer);
            layers.add(layer);
        }
        ecgCurveLayers.setAll(layers);
        layout(curveGroup.getBounds());
    }

    /** Whether a curve keeps the space of its hidden lead name, so it lines up with the curves that show theirs. */
    protected boolean isNameSpaceKept()
    {
        return true;
    }

    /** Places the curve layers in the bounds of the group. */
    public void layout(Rect2D bounds)
    {
        layoutBounds.clear();
        layoutLayers(bounds, new ArrayList<>(ecgCurveLayers));
        for (IEcgCurveLayer layer : ecgCurveLayers)
        {
            layoutBounds.put(layer, layer.getBounds());
        }
        updateSampleData();
    }

    protected abstract void layoutLayers(Rect2D bounds, List<IEcgCurveLayer> layers);

    /** The bounds this layout gave the layer. */
    public Rect2D getLayoutBounds(IEcgCurveLayer layer)
    {
        Rect2D r = layoutBounds.get(layer);
        return r == null ? layer.getBounds() : r;
    }

    public SamplingFrequency getSamplingFrequency()
    {
        ISampleList2D data = sampleList2D.get();
        return data == null ? null : data.getMetaData().getSamplingFrequency();
    }

    /** Whether the samples are shown centred in the curve instead of from the start sample on. */
    public BooleanProperty centeredProperty()
    {
        return centered;
    }

    /** The displayed duration in ms, updated whenever the layers get their samples. */
    public ReadOnlyIntegerProperty displayedDurationProperty()
    {
        return displayedDuration.getReadOnlyProperty();
    }

    /** Index of the first sample the layer at the given position shows. */
    protected int getStartSample(int layerIndex)
    {
        ISampleList2D data = sampleList2D.get();
        if (centered.get() && data != null)
        {
            return (data.getSampleCount() - getSamplesPerLine() * getLineCountPerSignal()) / 2;
        }
        return startSample.get();
    }

    /** Lines each signal is drawn on, one after the other in time. */
    public int getLineCountPerSignal()
    {
        return 1;
    }

    /** Hands each curve layer the samples of its signal. */
    public void updateSampleData()
    {
        ISampleList2D data = sampleList2D.get();
        SamplingFrequency frequency = getSamplingFrequency();
        for (int i = 0; i < ecgCurveLayers.size(); i++)
        {
            IEcgCurveLayer layer = ecgCurveLayers.get(i);
            if (layer instanceof AbstractEcgCurveLayer)
            {
                ISampleList samples = data == null ? null : data.getSampleList(layer.getSignal());
                // the layer learns its frequency first, so that a new layer knows its samples per line for the start
                ((AbstractEcgCurveLayer) layer).setSampleData(samples, frequency, 0, getLineCountPerSignal());
                ((AbstractEcgCurveLayer) layer).setSampleData(samples, frequency, getStartSample(i), getLineCountPerSignal());
            }
        }
        displayedDuration.set(getDisplayedDuration());
        curveGroup.repaintAll();
    }

    /** Samples one curve line shows at the current size and speed. */
    public int getSamplesPerLine()
    {
        for (IEcgCurveLayer layer : ecgCurveLayers)
        {
            if (layer instanceof AbstractEcgCurveLayer && ((AbstractEcgCurveLayer) layer).getSamplesPerLine() > 0)
            {
                return ((AbstractEcgCurveLayer) layer).getSamplesPerLine();
            }
        }
        return 0;
    }

    /** Milliseconds the layers show, all lines of a signal together. */
    public int getDisplayedDuration()
    {
        SamplingFrequency frequency = getSamplingFrequency();
        int samples = getSamplesPerLine() * getLineCountPerSignal();
        if (frequency != null)
        {
            return (int) frequency.getMillisecondsForSamples(samples);
        }
        double width = ecgCurveLayers.isEmpty() ? curveGroup.getBounds().getWidth() : ecgCurveLayers.get(0).getBounds().getWidth();
        return curveGroup.getPixelInMilliseconds(width) * getLineCountPerSignal();
    }

    /** Time in ms from the first shown sample at a point in canvas pixels, or null when no curve lies there. */
    public Integer getTimeForCoordinate(Point2D point)
    {
        SamplingFrequency frequency = getSamplingFrequency();
        for (int i = 0; i < ecgCurveLayers.size(); i++)
        {
            IEcgCurveLayer layer = ecgCurveLayers.get(i);
            if (layer instanceof AbstractEcgCurveLayer)
            {
                Integer t = ((AbstractEcgCurveLayer) layer).getTimeForCoordinate(point.getX(), point.getY());
                if (t != null)
                {
                    int offset = frequency == null ? 0 : (int) frequency.getMillisecondsForSamples(getStartSample(i) - startSample.get());
                    return t + offset;
                }
            }
        }
        return null;
    }
}
