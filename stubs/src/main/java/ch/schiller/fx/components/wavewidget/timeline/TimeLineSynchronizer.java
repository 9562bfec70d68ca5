package ch.schiller.fx.components.wavewidget.timeline;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.timeline.TimeLineSynchronizer, written from its callers.
public class TimeLineSynchronizer {
}
