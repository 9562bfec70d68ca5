package ch.schiller.ecg;

// Stand-in for the missing library type ch.schiller.ecg.EElectrodePosition, written from its callers.
public enum EElectrodePosition {
}
