package ch.schiller.recording.rescue.analyze;

// Stand-in for the missing library type ch.schiller.recording.rescue.analyze.ETrendGroup, written from its callers.
public enum ETrendGroup {
}
