package ch.schiller.recording.rescue.analyze;

// Stand-in for the missing library type ch.schiller.recording.rescue.analyze.Interval, written from its callers.
public class Interval {
}
