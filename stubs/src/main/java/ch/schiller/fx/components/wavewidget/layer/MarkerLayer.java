package ch.schiller.fx.components.wavewidget.layer;

import java.util.List;

import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import javafx.scene.paint.Color;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.MarkerLayer, written from its
// callers: marks the J point (ms after the end of QRS) on the curves of its group with a dashed vertical line, at the
// QRS offset marker of each curve's samples.
public class MarkerLayer extends AbstractAbsoluteDrawingLayer
{
    private int jPointTimeInMs;
    private Color color = Color.ORANGE;

    public int getjPointTimeInMs()
    {
        return jPointTimeInMs;
    }

    public void setjPointTimeInMs(int jPointTimeInMs)
    {
        this.jPointTimeInMs = jPointTimeInMs;
        repaintAll();
    }

    public void setColor(Color color)
    {
        this.color = color;
        repaintAll();
    }

    @Override
    protected void drawLayer(IGraphicsContext graphics, Rect2D drawingRect)
    {
        if (!(getParent() instanceof CurveGroupLayer))
        {
            return;
        }
        graphics.setColor(color);
        graphics.setLineWidth(1);
        for (AbstractEcgCurveLayer curve : ((CurveGroupLayer) getParent()).getLayers(AbstractEcgCurveLayer.class, false))
        {
            int qrsOffset = AmplitudeSlopeLayer.findMarker(curve, EMarker.QRS_OFFSET);
            if (qrsOffset < 0)
            {
                continue;
            }
            int jSample = qrsOffset + (int) Math.round(jPointTimeInMs * curve.getSamplesPerSecond() / 1000.0);
            // the span of one sample from the J point: a shorter span may hold no sample and give no area
            int jMs = toMs(curve, jSample - curve.getStartIndex());
            List<Rect2D> rects = curve.getSpanRects(jMs, jMs + (int) Math.ceil(1000 / curve.getSamplesPerSecond()));
            for (Rect2D r : rects)
            {
                for (double y = r.getMinY(); y < r.getMaxY(); y += 6)
                {
                    graphics.drawLine(r.getMinX(), y, r.getMinX(), Math.min(y + 3, r.getMaxY()));
                }
            }
        }
    }

    private static int toMs(AbstractEcgCurveLayer curve, int samples)
    {
        double sps = curve.getSamplesPerSecond();
        return sps <= 0 ? 0 : (int) Math.round(samples * 1000.0 / sps);
    }
}
