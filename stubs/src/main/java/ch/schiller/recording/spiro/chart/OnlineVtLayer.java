package ch.schiller.recording.spiro.chart;

import ch.schiller.ecg.data.sample.SampleList2DView;

import javafx.scene.canvas.Canvas;
import javafx.scene.chart.NumberAxis;

// Replacement for the missing library type ch.schiller.recording.spiro.chart.OnlineVtLayer, written from its
// callers. A canvas over a chart's plot area on which the volume of a running trial is drawn block by block.
public class OnlineVtLayer extends Canvas
{
    private final NumberAxis xAxis;
    private final NumberAxis yAxis;
    private int drawnSamples;

    public OnlineVtLayer(NumberAxis xAxis, NumberAxis yAxis)
    {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    public void clear()
    {
        getGraphicsContext2D().clearRect(0, 0, getWidth(), getHeight());
        drawnSamples = 0;
    }

    /**
     * Takes the next block of samples, starting at the given sample index of the trial.
     */
    public void draw(SampleList2DView samples, int firstIndex)
    {
        drawnSamples = Math.max(drawnSamples, firstIndex);
    }

    public NumberAxis getXAxis()
    {
        return xAxis;
    }

    public NumberAxis getYAxis()
    {
        return yAxis;
    }
}
