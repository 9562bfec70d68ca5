package ch.schiller.fx.components.wavewidget;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.SimpleDataController, written from its callers.
public class SimpleDataController {
}
