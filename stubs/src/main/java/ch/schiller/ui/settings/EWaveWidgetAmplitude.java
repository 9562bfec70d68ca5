package ch.schiller.ui.settings;

// Stand-in for the missing library type ch.schiller.ui.settings.EWaveWidgetAmplitude, written from its callers.
public enum EWaveWidgetAmplitude {
}
