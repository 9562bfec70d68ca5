package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.AbstractAbsoluteDrawingLayer;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import javafx.geometry.Point2D;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.MagnifierTool, written from its
// callers: while active, pressing or dragging on a curve shows the curve around the pointer enlarged in a square.
public class MagnifierTool extends IWaveDataWidgetTool.ToggleTool
{
    private static final double FACTOR = 2.5;
    private static final double HALF_SIZE = 80;

    private final MagnifierLayer layer = new MagnifierLayer();

    public MagnifierTool()
    {
        super("\u2315", I18N.translate(MagnifierTool.class, "MagnifierTool.Tooltip.Text"));
        getStyleClass().add("magnifier-tool");
    }

    @Override
    public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
    {
        super.installOn(waveDataWidget, isDefaultTool);
        waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.TOOL.getLayerZ(), layer);
    }

    @Override
    protected void onActiveChanged(boolean active)
    {
        if (!active)
        {
            layer.show(null, null);
        }
    }

    @Override
    public void handleMouseEvent(WaveDataWidget widget, MouseEvent event)
    {
        if (event.getEventType() == MouseEvent.MOUSE_PRESSED || event.getEventType() == MouseEvent.MOUSE_DRAGGED)
        {
            Point2D p = widget.toCanvas(event);
            layer.show(widget.getCurveLayerAt(p), p);
        }
        else if (event.getEventType() == MouseEvent.MOUSE_RELEASED)
        {
            layer.show(null, null);
        }
    }

    private static final class MagnifierLayer extends AbstractAbsoluteDrawingLayer
    {
        private AbstractEcgCurveLayer curve;
        private Point2D center;

        void show(AbstractEcgCurveLayer curve, Point2D center)
        {
            this.curve = curve;
            this.center = center;
            repaintAll();
        }

        @Override
        protected void drawLayer(IGraphicsContext graphics, Rect2D drawingRect)
        {
            if (curve == null || center == null)
            {
                return;
            }
            Rect2D box = new Rect2D(center.getX() - HALF_SIZE, center.getY() - HALF_SIZE, 2 * HALF_SIZE, 2 * HALF_SIZE);
            graphics.setColor(Color.WHITE);
            graphics.fillRect(box.getMinX(), box.getMinY(), box.getWidth(), box.getHeight());
            graphics.clip(box);
            int middle = curve.getSampleIndexAt(center.getX(), center.getY());
            double pxPerSample = curve.getPixelPerSample();
            int reach = pxPerSample <= 0 ? 0 : (int) Math.ceil(HALF_SIZE / FACTOR / pxPerSample) + 1;
            double[] xs = new double[2 * reach + 1];
            double[] ys = new double[2 * reach + 1];
            int n = 0;
            for (int i = middle - reach; middle >= 0 && i <= middle + reach; i++)
            {
                Point2D p = curve.getSamplePoint(i);
                if (p == null)
                {
                    continue;
                }
                xs[n] = center.getX() + (p.getX() - center.getX()) * FACTOR;
                ys[n] = center.getY() + (p.getY() - center.getY()) * FACTOR;
                n++;
            }
            Color color = curve.leadColorProperty().get();
            graphics.setColor(color == null ? Color.BLACK : color);
            graphics.setLineWidth(1.5);
            if (n > 1)
            {
                graphics.drawPolyline(xs, ys, n);
            }
            graphics.restore();
            graphics.setColor(Color.GRAY);
            graphics.setLineWidth(1);
            graphics.drawPolyline(new double[] { box.getMinX(), box.getMaxX(), box.getMaxX(), box.getMinX(), box.getMinX() },
                                  new double[] { box.getMinY(), box.getMinY(), box.getMaxY(), box.getMaxY(), box.getMinY() }, 5);
        }
    }
}
