package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout,
// written from its callers: the signals in columns and rows, all showing the same time span.
public class GridLayerLayout extends AbstractColumnRowLayout
{
    public GridLayerLayout(CurveGroupLayer curveGroup, ICurveLayerFactory<? extends AbstractEcgCurveLayer> layerFactory,
                           int columnCount, int rowCount)
    {
        super(curveGroup, layerFactory, columnCount, rowCount);
    }
}
