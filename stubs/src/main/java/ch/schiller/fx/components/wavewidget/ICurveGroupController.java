package ch.schiller.fx.components.wavewidget;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.ICurveGroupController, written from its callers.
public interface ICurveGroupController {
}
