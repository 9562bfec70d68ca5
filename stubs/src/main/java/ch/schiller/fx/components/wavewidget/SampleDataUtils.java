package ch.schiller.fx.components.wavewidget;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.SampleDataUtils, written from its callers.
public class SampleDataUtils {
}
