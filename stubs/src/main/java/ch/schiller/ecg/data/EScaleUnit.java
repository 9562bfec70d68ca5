package ch.schiller.ecg.data;

// Stand-in for the missing library type ch.schiller.ecg.data.EScaleUnit, written from its callers.
public enum EScaleUnit {
}
