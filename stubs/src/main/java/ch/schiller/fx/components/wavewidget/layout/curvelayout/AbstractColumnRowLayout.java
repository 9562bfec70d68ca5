package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import java.util.ArrayList;
import java.util.List;

import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.ILayerWithBaseLine;
import javafx.geometry.Dimension2D;
import javafx.geometry.Insets;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractColumnRowLayout,
// written from its callers: places the curve layers in a grid, column by column (layer i is in column i / rows, row
// i % rows). A row count below 0 takes as many rows as the signals need; 0 gives no rows.
public abstract class AbstractColumnRowLayout extends AbstractCurveLayerLayout
{
    private int columnCount;
    private int rowCount;
    private Insets padding = new Insets(5);
    private double gap = 0;

    protected AbstractColumnRowLayout(CurveGroupLayer curveGroup, ICurveLayerFactory<? extends AbstractEcgCurveLayer> layerFactory,
                                      int columnCount, int rowCount)
    {
        super(curveGroup, layerFactory);
        this.columnCount = columnCount;
        this.rowCount = rowCount;
    }

    public int getColumnCount()
    {
        return Math.max(1, columnCount);
    }

    public void setColumnCount(int columnCount)
    {
        this.columnCount = columnCount;
        relayout();
    }

    /** The rows of a column as set, 0 included; with none set (below 0), as many as the signals need. */
    public int getRowCount()
    {
        if (rowCount >= 0)
        {
            return rowCount;
        }
        return (int) Math.ceil(getDisplayedSignals().size() / (double) getColumnCount());
    }

    public void setRowCount(int rowCount)
    {
        this.rowCount = rowCount;
        relayout();
    }

    public Insets getPadding()
    {
        return padding;
    }

    public void setPadding(Insets padding)
    {
        this.padding = padding == null ? Insets.EMPTY : padding;
        relayout();
    }

    public double getGap()
    {
        return gap;
    }

    public void setGap(double gap)
    {
        this.gap = gap;
        relayout();
    }

    protected void relayout()
    {
        if (getCurveGroup().getCurveLayerLayout() == this)
        {
            layout(getCurveGroup().getBounds());
        }
    }

    @Override
    protected void layoutLayers(Rect2D bounds, List<IEcgCurveLayer> layers)
    {
        Dimension2D clientArea = new Dimension2D(bounds.getWidth(), bounds.getHeight());
        int columns = getColumnCount();
        double columnWidth = (bounds.getWidth() - padding.getLeft() - padding.getRight() - (columns - 1) * gap) / columns;
        List<IDrawingLayer> children = new ArrayList<>(layers);
        for (int c = 0; c < columns; c++)
        {
            double columnX = bounds.getMinX() + padding.getLeft() + c * (columnWidth + gap);
            layoutColumn(clientArea, c, columnX, columnWidth, children);
        }
    }

    /** Places the layers of one column, one row each. */
    protected void layoutColumn(Dimension2D clientArea, int idxColumn, double columnX, double columnWidth, List<IDrawingLayer> children)
    {
        int rows = getRowCount();
        double top = getCurveGroup().getBounds().getMinY() + padding.getTop();
        double rowHeight = (clientArea.getHeight() - padding.getTop() - padding.getBottom() - (rows - 1) * gap) / rows;
        int min = idxColumn * rows;
        int max = Math.min(children.size(), (idxColumn + 1) * rows);
        for (int i = min; i < max; i++)
        {
            Rect2D r = new Rect2D(columnX, top + (i - min) * (rowHeight + gap), columnWidth, rowHeight);
            IDrawingLayer layer = children.get(i);
            if (layer instanceof ILayerWithBaseLine)
            {
                ((ILayerWithBaseLine) layer).setBounds(r, (int) Math.round(rowHeight / 2));
            }
            else
            {
                layer.setBounds(r);
            }
        }
        // layers beyond the grid are not shown
        for (int i = getColumnCount() * rows; i < children.size() && idxColumn == 0; i++)
        {
            children.get(i).setBounds(Rect2D.EMPTY);
        }
    }
}
