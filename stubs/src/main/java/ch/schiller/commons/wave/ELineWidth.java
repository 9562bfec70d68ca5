package ch.schiller.commons.wave;

// Stand-in for the missing library type ch.schiller.commons.wave.ELineWidth, written from its callers.
public enum ELineWidth {
}
