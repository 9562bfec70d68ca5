package ch.schiller.recording.spiro;

// Stand-in for the missing library type ch.schiller.recording.spiro.ESpirometryTableType, written from its callers.
public enum ESpirometryTableType {
}
