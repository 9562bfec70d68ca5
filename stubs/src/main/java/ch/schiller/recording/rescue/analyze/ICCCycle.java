package ch.schiller.recording.rescue.analyze;

// Stand-in for the missing library type ch.schiller.recording.rescue.analyze.ICCCycle, written from its callers.
public interface ICCCycle {
}
