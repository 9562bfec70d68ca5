package ch.schiller.recording.spiro.chart;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.recording.spiro.acquire.ISpirometryDataListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.ListChangeListener;

// Replacement for the missing library type ch.schiller.recording.spiro.chart.FvcVtChart, written from its callers.
// Volume-time chart of the FVC trials with the predicted values and lower limits of FVC and FEV1.
// The axes follow the scale properties (mm per unit) and the chart's size; the trial blocks of a running
// recording arrive as an ISpirometryDataListener and are drawn as they come.
public class FvcVtChart extends AbstractSpirometryChart implements ISpirometryDataListener
{
    private final IntegerProperty time = new SimpleIntegerProperty(this, "time", 20);
    private final DoubleProperty reference = new SimpleDoubleProperty(this, "reference", Double.NaN);
    private final DoubleProperty lowerLimit = new SimpleDoubleProperty(this, "lowerLimit", Double.NaN);
    private final DoubleProperty fev10Reference = new SimpleDoubleProperty(this, "fev10Reference", Double.NaN);
    private final DoubleProperty fev10LowerLimit = new SimpleDoubleProperty(this, "fev10LowerLimit", Double.NaN);
    private final DoubleBinding availableTime = Bindings.createDoubleBinding(() -> getData().stream()
            .flatMap(s -> s.getData().stream()).mapToDouble(d -> d.getXValue().doubleValue()).max().orElse(0), getData());
    private IImmutableSampleList2D sampleData;

    public FvcVtChart()
    {
        super("Time [s]", "Volume [l]");
        getData().addListener((ListChangeListener<Series<Number, Number>>) c -> availableTime.invalidate());
        widthProperty().addListener(o -> updateAxes());
        heightProperty().addListener(o -> updateAxes());
        volume.addListener(o -> updateAxes());
        dpiX.addListener(o -> updateAxes());
        dpiY.addListener(o -> updateAxes());
        time.addListener(o -> updateAxes());
        updateAxes();
    }

    public IntegerProperty timeProperty()
    {
        return time;
    }

    public DoubleProperty referenceProperty()
    {
        return reference;
    }

    public DoubleProperty lowerLimitProperty()
    {
        return lowerLimit;
    }

    public DoubleProperty fev10ReferenceProperty()
    {
        return fev10Reference;
    }

    public DoubleProperty fev10LowerLimitProperty()
    {
        return fev10LowerLimit;
    }

    /**
     * The time covered by the drawn trials, in seconds.
     */
    public DoubleBinding availableTimeBinding()
    {
        return availableTime;
    }

    @Override
    public boolean useInvertedVolume()
    {
        return false;
    }

    @Override
    public void clear()
    {
        sampleData = null;
        clearTrial();
    }

    @Override
    public void setSampleData(IImmutableSampleList2D data)
    {
        sampleData = data;
        showTrial(data, ESpirometryChartType.VT);
    }

    @Override
    public void appendSampleData(IImmutableSampleList2D dataBlock)
    {
        if (sampleData == null) {
            setSampleData(dataBlock);
        } else {
            // the blocks of the trial joined
            IMutableSampleList2D joined = sampleData.cloneWritable();
            joined.add(dataBlock);
            setSampleData(joined.cloneReadOnly());
        }
    }

    public IImmutableSampleList2D getSampleData()
    {
        return sampleData;
    }

    // mm per unit and dots per inch give the axis range that fits the chart.
    private void updateAxes()
    {
        double mmPerInch = 25.4;
        double timeRange = getWidth() / (dpiX.get() / mmPerInch) / Math.max(1, time.get());
        double volumeRange = getHeight() / (dpiY.get() / mmPerInch) / Math.max(1, volume.get());
        getXAxis().setLowerBound(0);
        getXAxis().setUpperBound(Math.max(1, Math.ceil(timeRange)));
        getYAxis().setLowerBound(0);
        getYAxis().setUpperBound(Math.max(1, Math.ceil(volumeRange)));
    }
}
