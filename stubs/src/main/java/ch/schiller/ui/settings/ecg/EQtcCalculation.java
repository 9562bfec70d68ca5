package ch.schiller.ui.settings.ecg;

// Stand-in for the missing library type ch.schiller.ui.settings.ecg.EQtcCalculation, written from its callers.
public enum EQtcCalculation {
}
