package ch.schiller.recording.spiro;

// Stand-in for the missing library type ch.schiller.recording.spiro.ESpirometryVolume, written from its callers.
public enum ESpirometryVolume {
}
