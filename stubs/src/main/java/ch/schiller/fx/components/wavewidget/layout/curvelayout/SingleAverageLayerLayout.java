package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import java.util.List;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layout.curvelayout.SingleAverageLayerLayout,
// written from its callers: the first signal alone over the whole area; a layout given a master takes the bounds the
// master gave its curve, so a reference curve lies exactly under it.
public class SingleAverageLayerLayout extends AbstractCurveLayerLayout
{
    private final SingleAverageLayerLayout master;
    /** The layout that takes its bounds from this one; it is laid out again after this one. */
    private SingleAverageLayerLayout follower;

    public SingleAverageLayerLayout(CurveGroupLayer curveGroup, ICurveLayerFactory<? extends AbstractEcgCurveLayer> layerFactory,
                                    SingleAverageLayerLayout master)
    {
        super(curveGroup, layerFactory);
        this.master = master;
        if (master != null)
        {
            master.follower = this;
        }
    }

    @Override
    public void layout(Rect2D bounds)
    {
        super.layout(bounds);
        if (follower != null)
        {
            follower.layout(follower.getCurveGroup().getBounds());
        }
    }

    @Override
    protected List<ISignal> getDisplayedSignals()
    {
        return getSignalList().isEmpty() ? List.of() : List.of(getSignalList().get(0));
    }

    @Override
    protected void layoutLayers(Rect2D bounds, List<IEcgCurveLayer> layers)
    {
        Rect2D r = bounds;
        if (master != null && !master.getEcgCurveLayers().isEmpty())
        {
            r = master.getLayoutBounds(master.getEcgCurveLayers().get(0));
        }
        for (IEcgCurveLayer layer : layers)
        {
            layer.setBounds(r);
        }
    }
}
