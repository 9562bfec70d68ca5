package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import java.util.List;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layout.curvelayout.OverlayLayerLayout,
// written from its callers: all signals drawn over each other in the whole area; the main signal in its lead colour
// on top, the others grey behind it.
public class OverlayLayerLayout extends AbstractCurveLayerLayout
{
    private static final Color OTHER_LEADS_COLOR = Color.gray(0.75);

    private final ObjectProperty<ISignal> mainSignal = new SimpleObjectProperty<>();

    public OverlayLayerLayout(CurveGroupLayer curveGroup, ICurveLayerFactory<? extends AbstractEcgCurveLayer> layerFactory)
    {
        super(curveGroup, layerFactory);
        mainSignal.addListener((o, a, b) -> {
            if (curveGroup.getCurveLayerLayout() == this)
            {
                rebuildLayers();
            }
        });
    }

    public ObjectProperty<ISignal> mainSignalProperty()
    {
        return mainSignal;
    }

    @Override
    protected List<ISignal> getDisplayedSignals()
    {
        // the main signal last, so it is drawn on top
        List<ISignal> signals = new java.util.ArrayList<>(getSignalList());
        if (signals.remove(mainSignal.get()))
        {
            signals.add(mainSignal.get());
        }
        return signals;
    }

    @Override
    public void rebuildLayers()
    {
        super.rebuildLayers();
        for (IEcgCurveLayer layer : getEcgCurveLayers())
        {
            if (mainSignal.get() != null && !mainSignal.get().equals(layer.getSignal()) && layer instanceof AbstractEcgCurveLayer)
            {
                ((AbstractEcgCurveLayer) layer).setLeadColor(OTHER_LEADS_COLOR);
                ((AbstractEcgCurveLayer) layer).setShowLeadName(false);
            }
        }
    }

    @Override
    protected void layoutLayers(Rect2D bounds, List<IEcgCurveLayer> layers)
    {
        for (IEcgCurveLayer layer : layers)
        {
            layer.setBounds(bounds);
        }
    }
}
