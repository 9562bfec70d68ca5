package ch.schiller.fx.components.wavewidget;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.CenteredDataController, written from its callers.
public class CenteredDataController {
}
