package ch.schiller.commons.wave;

// Stand-in for the missing library type ch.schiller.commons.wave.EGridColorLightness, written from its callers.
public enum EGridColorLightness {
}
