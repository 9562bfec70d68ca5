package ch.schiller.fx.components.wavewidget.colortheme;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.colortheme.IRecorderTheme, written from its callers.
public interface IRecorderTheme {
}
