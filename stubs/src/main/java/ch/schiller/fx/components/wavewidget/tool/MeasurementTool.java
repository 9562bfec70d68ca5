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
import javafx.scene.text.Font;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.MeasurementTool, written from its
// callers: dragging over a curve measures the time (ms) and the amplitude (mV) between the two points; its measure
// layer shows the result until the next measurement. It is usually the widget's default tool.
public class MeasurementTool extends IWaveDataWidgetTool.ToggleTool
{
    private final double fontSizeInMm;
    private final MeasureLayer measureLayer = new MeasureLayer();
    private AbstractEcgCurveLayer curve;

    /** @param fontSizeInMm the size of the result text, in millimetres */
    public MeasurementTool(double fontSizeInMm)
    {
        super("\u21A6", I18N.translate(MeasurementTool.class, "MeasurementTool.Tooltip.Text"));
        getStyleClass().add("measurement-tool");
        this.fontSizeInMm = fontSizeInMm;
    }

    public AbstractAbsoluteDrawingLayer getMeasureLayer()
    {
        return measureLayer;
    }

    @Override
    public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
    {
        super.installOn(waveDataWidget, isDefaultTool);
        waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.MEASURE.getLayerZ(), measureLayer);
    }

    @Override
    public void handleMouseEvent(WaveDataWidget widget, MouseEvent event)
    {
        Point2D p = widget.toCanvas(event);
        if (event.getEventType() == MouseEvent.MOUSE_PRESSED)
        {
            curve = widget.getCurveLayerAt(p);
            measureLayer.start = curve == null ? null : p;
            measureLayer.end = null;
            measureLayer.setVisible(curve != null);
            measureLayer.repaintAll();
        }
        else if (event.getEventType() == MouseEvent.MOUSE_DRAGGED && measureLayer.start != null && curve != null)
        {
            measureLayer.end = p;
            double dx = Math.abs(p.getX() - measureLayer.start.getX());
            double dy = measureLayer.start.getY() - p.getY();
            measureLayer.milliseconds = curve.getPixelInMilliseconds(dx);
            double pxPerMv = curve.mmToPixelY(curve.mmPerYProperty().get());
            measureLayer.millivolts = pxPerMv <= 0 ? 0 : dy / pxPerMv;
            measureLayer.setVisible(true);
            measureLayer.repaintAll();
        }
    }

    private final class MeasureLayer extends AbstractAbsoluteDrawingLayer
    {
        private Point2D start;
        private Point2D end;
        private int milliseconds;
        private double millivolts;

        @Override
        protected void drawLayer(IGraphicsContext graphics, Rect2D drawingRect)
        {
            if (start == null || end == null)
            {
                return;
            }
            graphics.setColor(Color.CRIMSON);
            graphics.setLineWidth(1);
            graphics.drawLine(start.getX(), start.getY(), end.getX(), start.getY());
            graphics.drawLine(end.getX(), start.getY(), end.getX(), end.getY());
            graphics.drawLine(start.getX(), start.getY() - 5, start.getX(), start.getY() + 5);
            graphics.setFont(Font.font(Math.max(8, mmToPixelY(fontSizeInMm))));
            graphics.drawText(milliseconds + " ms  " + String.format("%.2f mV", millivolts), Math.max(start.getX(), end.getX()) + 5,
                              Math.min(start.getY(), end.getY()) - 5);
        }
    }
}
