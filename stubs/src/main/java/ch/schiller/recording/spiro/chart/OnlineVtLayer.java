package ch.schiller.recording.spiro.chart;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.SampleList2DView;

import javafx.scene.canvas.Canvas;
import javafx.scene.chart.NumberAxis;
import javafx.scene.paint.Color;

// Replacement for the missing library type ch.schiller.recording.spiro.chart.OnlineVtLayer, written from its
// callers. A canvas over a chart's plot area on which the volume of a running trial is drawn block by block.
public class OnlineVtLayer extends Canvas
{
    private final NumberAxis xAxis;
    private final NumberAxis yAxis;
    private int drawnSamples;
    private double drawnVolume;

    public OnlineVtLayer(NumberAxis xAxis, NumberAxis yAxis)
    {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    public void clear()
    {
        getGraphicsContext2D().clearRect(0, 0, getWidth(), getHeight());
        drawnSamples = 0;
        drawnVolume = 0;
    }

    /**
     * Takes the next block of samples, starting at the given sample index of the trial: the flow is integrated to
     * the volume (l), starting at 0 or at the volume drawn up to that sample, and drawn over the time (s).
     */
    public void draw(SampleList2DView samples, int firstIndex)
    {
        int flow = samples.getMetaData().indexOf(EECGSignal.SPIRO_FLOW);
        double unit = samples.getMetaData().getResolution(flow).getValue();
        double rate = samples.getMetaData().getSamplingFrequency().getHertz();
        double volume = firstIndex == 0 ? 0 : drawnVolume;
        getGraphicsContext2D().setStroke(Color.DODGERBLUE);
        getGraphicsContext2D().beginPath();
        getGraphicsContext2D().moveTo(xAxis.getDisplayPosition(firstIndex / rate), yAxis.getDisplayPosition(volume));
        for (int i = 1; i < samples.getSampleCount(); i++) {
            volume += samples.getValue(flow, i) * unit / rate;
            getGraphicsContext2D().lineTo(xAxis.getDisplayPosition((firstIndex + i) / rate), yAxis.getDisplayPosition(volume));
        }
        getGraphicsContext2D().stroke();
        drawnSamples = Math.max(drawnSamples, firstIndex);
        drawnVolume = volume;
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
