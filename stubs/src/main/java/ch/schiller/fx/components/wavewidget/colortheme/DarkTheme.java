package ch.schiller.fx.components.wavewidget.colortheme;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.colortheme.DarkTheme, written from its callers.
public class DarkTheme {
}
