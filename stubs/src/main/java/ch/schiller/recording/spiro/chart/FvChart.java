package ch.schiller.recording.spiro.chart;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.recording.spiro.acquire.ISpirometryDataListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.ListChangeListener;

// Replacement for the missing library type ch.schiller.recording.spiro.chart.FvChart, written from its callers.
// Flow-volume chart of the FVC trials: flow (l/s) over volume (l), with predicted values and lower limits of FVC, PEF and MEF 75/50/25.
// The axes follow the scale properties (mm per unit) and the chart's size; the trial blocks of a running
// recording arrive as an ISpirometryDataListener and are drawn as they come.
public class FvChart extends AbstractSpirometryChart implements ISpirometryDataListener
{
    private final DoubleProperty fvcReference = new SimpleDoubleProperty(this, "fvcReference", Double.NaN);
    private final DoubleProperty fvcLowerLimit = new SimpleDoubleProperty(this, "fvcLowerLimit", Double.NaN);
    private final DoubleProperty pefReference = new SimpleDoubleProperty(this, "pefReference", Double.NaN);
    private final DoubleProperty pefLowerLimit = new SimpleDoubleProperty(this, "pefLowerLimit", Double.NaN);
    private final DoubleProperty mef75Reference = new SimpleDoubleProperty(this, "mef75Reference", Double.NaN);
    private final DoubleProperty mef75LowerLimit = new SimpleDoubleProperty(this, "mef75LowerLimit", Double.NaN);
    private final DoubleProperty mef50Reference = new SimpleDoubleProperty(this, "mef50Reference", Double.NaN);
    private final DoubleProperty mef50LowerLimit = new SimpleDoubleProperty(this, "mef50LowerLimit", Double.NaN);
    private final DoubleProperty mef25Reference = new SimpleDoubleProperty(this, "mef25Reference", Double.NaN);
    private final DoubleProperty mef25LowerLimit = new SimpleDoubleProperty(this, "mef25LowerLimit", Double.NaN);
    private final DoubleBinding availableTime = Bindings.createDoubleBinding(() -> getData().stream()
            .flatMap(s -> s.getData().stream()).mapToDouble(d -> d.getXValue().doubleValue()).max().orElse(0), getData());
    private IImmutableSampleList2D sampleData;

    public FvChart()
    {
        super("Volume [l]", "Flow [l/s]");
        // the loop is drawn in the order of its samples, not sorted by volume
        setAxisSortingPolicy(SortingPolicy.NONE);
        getData().addListener((ListChangeListener<Series<Number, Number>>) c -> availableTime.invalidate());
        widthProperty().addListener(o -> updateAxes());
        heightProperty().addListener(o -> updateAxes());
        volume.addListener(o -> updateAxes());
        dpiX.addListener(o -> updateAxes());
        dpiY.addListener(o -> updateAxes());

        updateAxes();
    }

    public DoubleProperty fvcReferenceProperty()
    {
        return fvcReference;
    }

    public DoubleProperty fvcLowerLimitProperty()
    {
        return fvcLowerLimit;
    }

    public DoubleProperty pefReferenceProperty()
    {
        return pefReference;
    }

    public DoubleProperty pefLowerLimitProperty()
    {
        return pefLowerLimit;
    }

    public DoubleProperty mef75ReferenceProperty()
    {
        return mef75Reference;
    }

    public DoubleProperty mef75LowerLimitProperty()
    {
        return mef75LowerLimit;
    }

    public DoubleProperty mef50ReferenceProperty()
    {
        return mef50Reference;
    }

    public DoubleProperty mef50LowerLimitProperty()
    {
        return mef50LowerLimit;
    }

    public DoubleProperty mef25ReferenceProperty()
    {
        return mef25Reference;
    }

    public DoubleProperty mef25LowerLimitProperty()
    {
        return mef25LowerLimit;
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
        showTrial(data, ESpirometryChartType.FV);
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
        double volumeRange = getWidth() / (dpiX.get() / mmPerInch) / Math.max(1, volume.get());
        double flowRange = getHeight() / (dpiY.get() / mmPerInch) / Math.max(1, volume.get() / 2.0);
        getXAxis().setLowerBound(0);
        getXAxis().setUpperBound(Math.max(1, Math.ceil(volumeRange)));
        getYAxis().setLowerBound(-Math.max(1, Math.ceil(flowRange / 3)));
        getYAxis().setUpperBound(Math.max(1, Math.ceil(flowRange * 2 / 3)));
    }
}
