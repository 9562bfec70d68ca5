package ch.schiller.ui.chart;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.meta.Resolution;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.paint.Color;

// Replacement for the missing library type ch.schiller.ui.chart.SampleListChart, written from its callers.
// A line chart of trend signals over the recording time (seconds): one layer per signal, each with its
// name, colour and visibility. The sample data are kept for the layers that show them.
public class SampleListChart extends LineChart<Number, Number>
{
    private final List<SampleListLayer> layers = new ArrayList<>();
    private final ObservableList<IImmutableSampleList2D> sampleData = FXCollections.observableArrayList();

    public SampleListChart()
    {
        super(new NumberAxis(), new NumberAxis());
        setCreateSymbols(false);
        setLegendVisible(false);
    }

    @Override
    public NumberAxis getXAxis()
    {
        return (NumberAxis) super.getXAxis();
    }

    @Override
    public NumberAxis getYAxis()
    {
        return (NumberAxis) super.getYAxis();
    }

    public void setLayerInfos(List<LayerInfo> infos)
    {
        layers.clear();
        getData().clear();
        for (LayerInfo info : infos) {
            SampleListLayer layer = new SampleListLayer(info);
            layers.add(layer);
            getData().add(layer.getSeries());
            layer.getSeries().nodeProperty().addListener((o, oldNode, node) -> {
                if (node != null) {
                    node.visibleProperty().bind(info.visibleProperty());
                    node.setStyle("-fx-stroke: " + toWeb(info.getColor()) + ";");
                }
            });
        }
        fillLayers();
    }

    public List<SampleListLayer> getLayers()
    {
        return layers;
    }

    /**
     * Removes all layers and their curves.
     */
    public void clear()
    {
        layers.clear();
        getData().clear();
    }

    public void setSampleData(List<IImmutableSampleList2D> data)
    {
        sampleData.setAll(data);
        fillLayers();
    }

    /** Draws each layer's signal from the first sample list holding it: seconds against the value; invalid samples are left out. */
    private void fillLayers()
    {
        for (SampleListLayer layer : layers) {
            List<Data<Number, Number>> points = new ArrayList<>();
            for (IImmutableSampleList2D list : sampleData) {
                if (list == null || !list.containsSignal(layer.getInfo().getSignal())) {
                    continue;
                }
                ISampleList samples = list.getSampleList(layer.getInfo().getSignal());
                double hertz = list.getMetaData().getSamplingFrequency().getHertz();
                for (int i = 0; i < samples.getSampleCount(); i++) {
                    if (samples.isSampleValid(i)) {
                        points.add(new Data<>(i / hertz, samples.getSignalMetaData().getResolution()
                                .convertDoubleToResolution(samples.getValue(i), Resolution.ONE)));
                    }
                }
                break;
            }
            layer.getSeries().getData().setAll(points);
        }
    }

    public ObservableList<IImmutableSampleList2D> getSampleData()
    {
        return sampleData;
    }

    public ObservableList<javafx.scene.Node> getPlotChildren()
    {
        return super.getPlotChildren();
    }

    private static String toWeb(Color c)
    {
        return c == null ? "black" : String.format("#%02x%02x%02x", (int) (c.getRed() * 255), (int) (c.getGreen() * 255),
                                                   (int) (c.getBlue() * 255));
    }

    /**
     * What a layer shows: its name, the signal and the colour.
     */
    public static class LayerInfo
    {
        private final String name;
        private final ISignal signal;
        private final Color color;
        private final BooleanProperty visible = new SimpleBooleanProperty(this, "visible", true);

        public LayerInfo(String name, ISignal signal, Color color)
        {
            this.name = name;
            this.signal = signal;
            this.color = color;
        }

        public String getName()
        {
            return name;
        }

        public ISignal getSignal()
        {
            return signal;
        }

        public Color getColor()
        {
            return color;
        }

        public BooleanProperty visibleProperty()
        {
            return visible;
        }
    }

    /**
     * A drawn layer with the range of its values.
     */
    public static class Layer
    {
        private final LayerInfo info;
        private final Series<Number, Number> series = new Series<>();

        protected Layer(LayerInfo info)
        {
            this.info = info;
            series.setName(info.getName());
        }

        public LayerInfo getInfo()
        {
            return info;
        }

        public Series<Number, Number> getSeries()
        {
            return series;
        }

        public double getMinValue()
        {
            return series.getData().stream().mapToDouble(d -> d.getYValue().doubleValue()).min().orElse(Double.NaN);
        }

        public double getMaxValue()
        {
            return series.getData().stream().mapToDouble(d -> d.getYValue().doubleValue()).max().orElse(Double.NaN);
        }
    }

    /**
     * The layer of one signal in a sample list chart.
     */
    public static class SampleListLayer extends Layer
    {
        protected SampleListLayer(LayerInfo info)
        {
            super(info);
        }
    }
}
