package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import java.util.List;

import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import javafx.geometry.Dimension2D;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layout.curvelayout.ContinuousSignalsLayout,
// written from its callers: the signals one below the other over the full width; with more rows than signals each
// signal continues over several lines.
public class ContinuousSignalsLayout extends AbstractColumnRowLayout
{
    public ContinuousSignalsLayout(CurveGroupLayer curveGroup, ICurveLayerFactory<? extends AbstractEcgCurveLayer> layerFactory)
    {
        super(curveGroup, layerFactory, 1, -1);
    }

    /** A strip whose lead names are hidden uses the full width. */
    @Override
    protected boolean isNameSpaceKept()
    {
        return false;
    }

    @Override
    public int getLineCountPerSignal()
    {
        int signals = Math.max(1, getDisplayedSignals().size());
        return Math.max(1, getRowCount() / signals);
    }

    @Override
    protected void layoutColumn(Dimension2D clientArea, int idxColumn, double columnX, double columnWidth,
                                List<IDrawingLayer> children)
    {
        int lines = getLineCountPerSignal();
        if (lines <= 1)
        {
            super.layoutColumn(clientArea, idxColumn, columnX, columnWidth, children);
            return;
        }
        // one band of several lines per signal
        double top = getCurveGroup().getBounds().getMinY() + getPadding().getTop();
        double band = (clientArea.getHeight() - getPadding().getTop() - getPadding().getBottom()) / Math.max(1, children.size());
        for (int i = 0; i < children.size(); i++)
        {
            children.get(i).setBounds(new Rect2D(columnX, top + i * band, columnWidth, band));
        }
    }
}
