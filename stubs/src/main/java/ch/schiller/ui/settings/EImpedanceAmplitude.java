package ch.schiller.ui.settings;

// Stand-in for the missing library type ch.schiller.ui.settings.EImpedanceAmplitude, written from its callers.
public enum EImpedanceAmplitude {
}
