package ch.schiller.fx.components.wavewidget.layer;

import java.util.ArrayList;
import java.util.List;

import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.canvas.FontMetrics;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Point2D;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer, written
// from its callers: draws one signal as a curve at the paper speed (mm/s) and amplitude (mm per mV or ohm) of its group,
// around its baseline, optionally over several lines, with the lead name at its left.
public abstract class AbstractEcgCurveLayer extends AbstractAbsoluteDrawingLayer implements IEcgCurveLayer, ILayerWithBaseLine
{
    private static final double NAME_PADDING = 4;
    /** The name area fits this text whatever the lead's name, so the curves of stacked strips start at the same x. */
    private static final String NAME_SPACE = "aVR";

    private final ISignal signal;
    private final ObjectProperty<Color> leadColor = new SimpleObjectProperty<>(Color.BLACK);
    private final ObjectProperty<ELineWidth> lineWidth = new SimpleObjectProperty<>(ELineWidth.Normal);
    private final DoubleProperty fontSize = new SimpleDoubleProperty(3);
    private final DoubleProperty mmPerY = new SimpleDoubleProperty(10);
    private final BooleanProperty showLeadName = new SimpleBooleanProperty(true);
    private final BooleanProperty clipToBounds = new SimpleBooleanProperty(false);
    private final ObjectProperty<EVerticalAlign> titleVAlign = new SimpleObjectProperty<>(EVerticalAlign.CENTER);
    private final List<EMarker> markers = new ArrayList<>();
    private Color markerColor = Color.BLUE;
    private int markerHeightInMm = 2;
    /** A hidden lead name keeps its space, so the curve lines up with the curves that show theirs. */
    private boolean keepNameSpace = true;

    private ISampleList samples;
    private SamplingFrequency samplingFrequency;
    private int startIndex;
    private int lineCount = 1;
    private int baseline = -1;

    protected AbstractEcgCurveLayer(ISignal signal)
    {
        this.signal = signal;
        for (Observable o : new Observable[] { leadColor, lineWidth, fontSize, mmPerY, showLeadName, clipToBounds, titleVAlign })
        {
            o.addListener(e -> repaintAll());
        }
    }

    @Override
    public ISignal getSignal()
    {
        return signal;
    }

    public ObjectProperty<Color> leadColorProperty()
    {
        return leadColor;
    }

    public void setLeadColor(Color color)
    {
        leadColor.unbind();
        leadColor.set(color);
    }

    public ObjectProperty<ELineWidth> lineWidthProperty()
    {
        return lineWidth;
    }

    public DoubleProperty fontSizeProperty()
    {
        return fontSize;
    }

    public DoubleProperty mmPerYProperty()
    {
        return mmPerY;
    }

    public void setShowLeadName(boolean value)
    {
        showLeadName.unbind();
        showLeadName.set(value);
    }

    public BooleanProperty showLeadNameProperty()
    {
        return showLeadName;
    }

    public void setClipToBounds(boolean value)
    {
        clipToBounds.unbind();
        clipToBounds.set(value);
    }

    public BooleanProperty clipToBoundsProperty()
    {
        return clipToBounds;
    }

    /** Whether a hidden lead name keeps its space at the left of the curve. */
    public void setKeepNameSpace(boolean value)
    {
        keepNameSpace = value;
        repaintAll();
    }

    public ObjectProperty<EVerticalAlign> titleVAlignProperty()
    {
        return titleVAlign;
    }

    @Override
    public void setTitleVAlign(EVerticalAlign align)
    {
        titleVAlign.unbind();
        titleVAlign.set(align);
    }

    public void setMarkersToDisplay(List<EMarker> markersToDisplay, Color color, int heightInMm)
    {
        markers.clear();
        markers.addAll(markersToDisplay);
        markerColor = color;
        markerHeightInMm = heightInMm;
        repaintAll();
    }

    public List<EMarker> getMarkersToDisplay()
    {
        return markers;
    }

    /** The samples to draw, from startIndex on, wrapped over lineCount lines; the caller repaints once all its layers have theirs. */
    public void setSampleData(ISampleList samples, SamplingFrequency samplingFrequency, int startIndex, int lineCount)
    {
        this.samples = samples;
        this.samplingFrequency = samplingFrequency;
        this.startIndex = startIndex;
        this.lineCount = Math.max(1, lineCount);
    }

    @Override
    public ISampleList getSamples()
    {
        return samples;
    }

    @Override
    public SamplingFrequency getSamplingFrequency()
    {
        return samplingFrequency;
    }

    public int getStartIndex()
    {
        return startIndex;
    }

    public int getLineCount()
    {
        return lineCount;
    }

    @Override
    public void setBounds(Rect2D bounds, int baseline)
    {
        this.baseline = baseline;
        super.setBounds(bounds);
    }

    @Override
    public void setBounds(Rect2D bounds)
    {
        this.baseline = -1;
        super.setBounds(bounds);
    }

    protected Font getFont()
    {
        return Font.font(Math.max(1, mmToPixelY(fontSize.get())));
    }

    protected String getLeadName()
    {
        return signal == null ? "" : signal.getDisplayName();
    }

    /** Width in pixels taken by the lead name at the left of the curve. */
    public double getNameWidth()
    {
        if (!showLeadName.get() && !keepNameSpace)
        {
            return 0;
        }
        FontMetrics metrics = new FontMetrics(getFont());
        return metrics.computeStringWidth(NAME_SPACE) + 2 * NAME_PADDING;
    }

    /** Sampling rate in samples per second, 0 if unknown. */
    public double getSamplesPerSecond()
    {
        return samplingFrequency == null ? 0 : samplingFrequency.getSamplesForMilliseconds(1000);
    }

    /** Samples that fit on one line of this layer. */
    public int getSamplesPerLine()
    {
        double pxPerSample = getPixelPerSample();
        return pxPerSample <= 0 ? 0 : (int) Math.floor((getBounds().getWidth() - getNameWidth()) / pxPerSample);
    }

    public double getPixelPerSample()
    {
        double sps = getSamplesPerSecond();
        return sps <= 0 ? 0 : mmToPixelX(getMmPerSecond() / sps);
    }

    /** The value of a sample in the unit of the y axis: millivolts for a lead, the signal's base unit (e.g. ohms) else. */
    public static double getMillivolts(ISampleList list, int index)
    {
        double raw = list.getValue(index);
        EUnit unit = list.getSignalMetaData().getSignal().getBaseUnit();
        return list.getSignalMetaData().getResolution().convertDoubleToResolution(raw, Resolution.ONE) * (unit == EUnit.Volt ? 1000.0 : 1);
    }

    /** The y of the zero line of the given line, in canvas pixels. */
    public double getBaselineY(int line)
    {
        Rect2D b = getBounds();
        double lineHeight = b.getHeight() / lineCount;
        double offset = baseline >= 0 && lineCount == 1 ? baseline : lineHeight / 2;
        return b.getMinY() + line * lineHeight + offset;
    }

    protected double getLineWidthInPixel()
    {
        ELineWidth w = lineWidth.get();
        return w == null ? 1.0 : 0.5 + 0.5 * w.ordinal();
    }

    @Override
    protected void drawLayer(IGraphicsContext graphics, Rect2D r)
    {
        if (clipToBounds.get())
        {
            graphics.clip(r);
        }
        try
        {
            Color color = leadColor.get() == null ? Color.BLACK : leadColor.get();
            if (showLeadName.get())
            {
                graphics.setFont(getFont());
                graphics.setColor(color);
                double fontPx = getFont().getSize();
                double y;
                switch (titleVAlign.get() == null ? EVerticalAlign.CENTER : titleVAlign.get())
                {
                    case TOP:
                        y = r.getMinY() + fontPx;
                        break;
                    case BOTTOM:
                        y = r.getMaxY() - 2;
                        break;
                    default:
                        y = getBaselineY(0) - 2;
                }
                graphics.drawText(getLeadName(), r.getMinX() + NAME_PADDING, y);
            }
            drawCurve(graphics, r, color);
        }
        finally
        {
            if (clipToBounds.get())
            {
                graphics.restore();
            }
        }
    }

    private void drawCurve(IGraphicsContext graphics, Rect2D r, Color color)
    {
        ISampleList list = samples;
        double pxPerSample = getPixelPerSample();
        int perLine = getSamplesPerLine();
        if (list == null || pxPerSample <= 0 || perLine <= 0)
        {
            return;
        }
        int count = list.getSampleCount();
        double x0 = r.getMinX() + getNameWidth();
        double pxPerMv = mmToPixelY(mmPerY.get());
        graphics.setLineWidth(getLineWidthInPixel());
        double[] xs = new double[perLine + 1];
        double[] ys = new double[perLine + 1];
        for (int line = 0; line < lineCount; line++)
        {
            int first = startIndex + line * perLine;
            double base = getBaselineY(line);
            int n = 0;
            boolean simulated = false;
            for (int i = Math.max(0, first); i < Math.min(count, first + perLine + 1); i++)
            {
                boolean valid = list.isSampleValid(i);
                boolean sim = valid && isSimulationFlagSet(list, i);
                if (!valid || (n > 0 && sim != simulated))
                {
                    flush(graphics, xs, ys, n, simulated ? Color.GRAY : color);
                    n = 0;
                    if (!valid)
                    {
                        continue;
                    }
                }
                simulated = sim;
                xs[n] = x0 + (i - first) * pxPerSample;
                ys[n] = base - getMillivolts(list, i) * pxPerMv;
                n++;
            }
            flush(graphics, xs, ys, n, simulated ? Color.GRAY : color);
            drawMarkers(graphics, list, first, Math.min(count, first + perLine), x0, base, pxPerSample);
        }
    }

    private void drawMarkers(IGraphicsContext graphics, ISampleList list, int from, int to, double x0, double base,
                             double pxPerSample)
    {
        if (markers.isEmpty())
        {
            return;
        }
        double half = mmToPixelY(markerHeightInMm) / 2;
        graphics.setColor(markerColor);
        graphics.setLineWidth(1);
        for (int i = Math.max(0, from); i < to; i++)
        {
            for (EMarker marker : markers)
            {
                if (list.isMarkerSet(i, marker))
                {
                    double x = x0 + (i - from) * pxPerSample;
                    graphics.drawLine(x, base - half, x, base + half);
                    break;
                }
            }
        }
    }

    private static void flush(IGraphicsContext graphics, double[] xs, double[] ys, int n, Color color)
    {
        if (n > 1)
        {
            graphics.setColor(color);
            graphics.drawPolyline(xs, ys, n);
        }
    }

    /** Whether the sample was produced by a simulation; such parts of the curve are drawn grey. */
    protected abstract boolean isSimulationFlagSet(ISampleList sampleList, int index);

    /** The time in ms (from the first drawn sample) at a point in canvas pixels, or null off the curve. */
    public Integer getTimeForCoordinate(double x, double y)
    {
        Rect2D r = getBounds();
        double pxPerSample = getPixelPerSample();
        double sps = getSamplesPerSecond();
        if (!r.contains(x, y) || pxPerSample <= 0 || sps <= 0)
        {
            return null;
        }
        int line = (int) Math.min(lineCount - 1, Math.floor((y - r.getMinY()) / (r.getHeight() / lineCount)));
        double local = x - r.getMinX() - getNameWidth();
        if (local < 0)
        {
            return null;
        }
        int sample = line * getSamplesPerLine() + (int) Math.round(local / pxPerSample);
        return (int) Math.round(sample * 1000.0 / sps);
    }

    /** Where the sample is drawn, in canvas pixels, or null when it is not shown or not valid. */
    public Point2D getSamplePoint(int index)
    {
        ISampleList list = samples;
        int perLine = getSamplesPerLine();
        if (list == null || perLine <= 0 || index < 0 || index >= list.getSampleCount() || !list.isSampleValid(index))
        {
            return null;
        }
        int offset = index - startIndex;
        int line = Math.floorDiv(offset, perLine);
        if (offset < 0 || line >= lineCount)
        {
            return null;
        }
        double x = getBounds().getMinX() + getNameWidth() + (offset - line * perLine) * getPixelPerSample();
        double y = getBaselineY(line) - getMillivolts(list, index) * mmToPixelY(mmPerY.get());
        return new Point2D(x, y);
    }

    /** Index of the sample drawn nearest to a point in canvas pixels, or -1 off the curve. */
    public int getSampleIndexAt(double x, double y)
    {
        Rect2D r = getBounds();
        double pxPerSample = getPixelPerSample();
        if (!r.contains(x, y) || pxPerSample <= 0)
        {
            return -1;
        }
        int line = (int) Math.min(lineCount - 1, Math.floor((y - r.getMinY()) / (r.getHeight() / lineCount)));
        double local = x - r.getMinX() - getNameWidth();
        return local < 0 ? -1 : startIndex + line * getSamplesPerLine() + (int) Math.round(local / pxPerSample);
    }

    /** The areas (one per line) covering a time span given in ms from the first drawn sample. */
    public List<Rect2D> getSpanRects(int fromMs, int toMs)
    {
        List<Rect2D> rects = new ArrayList<>();
        double sps = getSamplesPerSecond();
        int perLine = getSamplesPerLine();
        if (sps <= 0 || perLine <= 0)
        {
            return rects;
        }
        Rect2D r = getBounds();
        double lineHeight = r.getHeight() / lineCount;
        double x0 = r.getMinX() + getNameWidth();
        int from = (int) Math.round(fromMs * sps / 1000.0);
        int to = (int) Math.round(toMs * sps / 1000.0);
        for (int line = 0; line < lineCount; line++)
        {
            int a = Math.max(from, line * perLine);
            int b = Math.min(to, (line + 1) * perLine);
            if (a < b)
            {
                rects.add(new Rect2D(x0 + (a - line * perLine) * getPixelPerSample(), r.getMinY() + line * lineHeight,
                                     (b - a) * getPixelPerSample(), lineHeight));
            }
        }
        return rects;
    }

    public Color getMarkerColor()
    {
        return markerColor;
    }

    public int getMarkerHeightInMm()
    {
        return markerHeightInMm;
    }
}
