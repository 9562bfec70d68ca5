package ch.schiller.semaft.activity.recording.spirometry.calibration;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.SampleList2DView;
import ch.schiller.recording.spiro.SpirometryUtils;
import ch.schiller.recording.spiro.acquire.ISpirometryDataListener;
import ch.schiller.recording.spiro.chart.AbstractSpirometryChart;
import ch.schiller.recording.spiro.chart.OnlineVtLayer;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;

/**
 * Custom chart for drawing the volume-time data of a calibration run.
 */
public final class CalibrationChart extends AbstractSpirometryChart implements ISpirometryDataListener
{

    /**
     * Width of the time window in seconds. The x-axis grows by this amount each time the data
     * passes its upper bound.
     */
    private static final int   X_BLOCK = 20;

    private final OnlineVtLayer vtLayer;

    private IMutableSampleList2D            data;

    public CalibrationChart()
    {
        super(I18N.translate(CalibrationChart.class, "CalibrationChart.TimeAxis.Text"),
              I18N.translate(CalibrationChart.class, "CalibrationChart.VolumeAxis.Text"));

        // apply custom style class
        getStyleClass().add("vt-chart");

        // configure x-axis
        getXAxis().setLowerBound(0.0);
        getXAxis().setUpperBound(X_BLOCK);
        // Keeps 20 ticks on the axis: 1 s per tick at 20 s, 2 s per tick after growing to 40 s.
        getXAxis().tickUnitProperty().bind(getXAxis().upperBoundProperty().divide(X_BLOCK));

        // configure y-axis
        getYAxis().setLowerBound(0.0);
        // bind upper bound to current selected syringe size
        getYAxis().upperBoundProperty().bind(Bindings.createDoubleBinding(() -> {
            // The binding depends on SYRINGE_SIZE, so the bound updates whenever the setting
            // changes.
            final Integer size = SpirometryCalibrationSettings.SYRINGE_SIZE.get();
            // Null or 0 fall back to 3.5, the same bound a size of 3000 gives.
            if (size == null || size == 0)
            {
                return 3.5d;
            }
            else
            {
                // Adds 0.5 of headroom above the scaled size: 3000 gives 3000 / 1000 + 0.5 = 3.5.
                return size / 1000f + 0.5d;
            }
        }, SpirometryCalibrationSettings.SYRINGE_SIZE));
        getYAxis().setTickUnit(0.5d);

        // initialize layers
        vtLayer = new OnlineVtLayer(getXAxis(), getYAxis());
        // The layer is a plot child, so layoutPlotChildren below sizes it.
        getPlotChildren().add(vtLayer);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // CHART CONFIGURATION
    // ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean useInvertedVolume()
    {
        return false;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // INTERACTION MODEL
    // ///////////////////////////////////////////////////////////////////////////

    @Override
    public void clear()
    {
        // initialize data
        data = null;

        // prepare axis
        getXAxis().setLowerBound(0);
        getXAxis().setUpperBound(X_BLOCK);

        // #clear samples
        clearAndRedraw();
    }

    /**
     * Replaces any earlier data with a new buffer. The buffer is sized for MAX_TRIAL_DURATION at
     * the block's sampling frequency.
     */
    @Override
    public void setSampleData(final IImmutableSampleList2D sampleData)
    {
        // create data array large enough for the maximum trial duration
        final int bufferSize = (int) sampleData.getMetaData().getSamplingFrequency()
                                               .getSamplesForMilliseconds(SpirometryUtils.MAX_TRIAL_DURATION.toMillis());
        data = MutableSampleArray2D.createEmptyArray(sampleData.getMetaData(),
                                                     bufferSize);

        // store sample data in array
        data.add(sampleData);

        // #add samples
        vtLayer.clear();
        // Draws the whole buffer, not just the new block.
        drawSamples(0);
    }

    @Override
    public void appendSampleData(IImmutableSampleList2D dataBlock)
    {
        // The first block after clear() starts a new buffer.
        if (data == null)
        {
            setSampleData(dataBlock);
        }
        else
        {
            // Sample count before the append, so only the new samples get drawn.
            final int startSamples = data.getSampleCount();

            // store sample data in array directly
            data.add(dataBlock);

            // #add samples
            drawSamples(startSamples);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // UI LAYOUT
    // ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void layoutPlotChildren()
    {
        // Let the base chart lay out first; the layer sizes below copy the chart's local bounds.
        super.layoutPlotChildren();

        // update sizes of chart layers
        vtLayer.setLayoutX(getBoundsInLocal().getMinX());
        vtLayer.setLayoutY(getBoundsInLocal().getMinY());
        vtLayer.setWidth(getBoundsInLocal().getWidth());
        vtLayer.setHeight(getBoundsInLocal().getHeight());

        // redraw whole scale and data
        Platform.runLater(() -> clearAndRedraw());
    }

    // ///////////////////////////////////////////////////////////////////////////
    // DRAWING FUNCTIONS
    // ///////////////////////////////////////////////////////////////////////////

    private void clearAndRedraw()
    {
        // #clear samples
        vtLayer.clear();

        // #add samples
        if (data != null)
        {
            drawSamples(0);
        }
    }

    /**
     * Draws from startSamples to the last sample. Each call grows the x-axis by at most one
     * X_BLOCK.
     */
    private void drawSamples(final int startSamples)
    {
        final long visibleTime = data.getMetaData().getSamplingFrequency()
                                      .getMillisecondsForSamples(data.getSampleCount());
        int startIdx = startSamples;

        // extend chart bounds if data exceeds the visible time range
        if (visibleTime > getXAxis().getUpperBound() * 1000)
        {
            // clear data
            vtLayer.clear();

            // update x-axis
            getXAxis().setUpperBound(getXAxis().getUpperBound() + X_BLOCK);

            // redraw all samples
            startIdx = 0;
        }

        // draw sample data
        // move starting point one step earlier to ensure seamless
        // rendering between batches
        final int firstIdx;
        // A full redraw starts at the sample matching the axis lower bound: 0 s gives sample 0.
        if (startIdx == 0)
        {
            firstIdx = (int) data.getMetaData().getSamplingFrequency()
                                 .getSamplesForMilliseconds((long) getXAxis().getLowerBound() * 1000L);
        }
        else
        {
            // One sample back makes the new line join the end of the previous batch.
            firstIdx = startIdx - 1;
        }
        vtLayer.draw(new SampleList2DView(data, firstIdx, data.getSampleCount() - firstIdx),
                     firstIdx);
    }
}
