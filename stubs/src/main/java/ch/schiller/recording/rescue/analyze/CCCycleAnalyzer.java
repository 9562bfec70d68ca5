package ch.schiller.recording.rescue.analyze;

// Stand-in for the missing library type ch.schiller.recording.rescue.analyze.CCCycleAnalyzer, written from its callers.
public class CCCycleAnalyzer {
}
