package ch.schiller.commons.wave;

// Stand-in for the missing library type ch.schiller.commons.wave.EGridColor, written from its callers.
public enum EGridColor {
}
