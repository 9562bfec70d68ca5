package ch.schiller.fx.components.wavewidget;

import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractCurveLayerLayout;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.CenteredDataController, written from its
// callers: shows the sample data (e.g. an average beat) centred in each curve.
public class CenteredDataController extends ICurveGroupController.AbstractController
{
    public CenteredDataController(CurveGroupLayer curveGroup)
    {
        super(curveGroup);
    }

    @Override
    protected void configure(AbstractCurveLayerLayout layout)
    {
        layout.centeredProperty().set(true);
    }
}
