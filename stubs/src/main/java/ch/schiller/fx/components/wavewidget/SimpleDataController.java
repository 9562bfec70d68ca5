package ch.schiller.fx.components.wavewidget;

import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.SimpleDataController, written from its
// callers: shows the sample data from its first sample on.
public class SimpleDataController extends ICurveGroupController.AbstractController
{
    public SimpleDataController(CurveGroupLayer curveGroup)
    {
        super(curveGroup);
    }
}
