package ch.schiller.utils;

// Stand-in for the missing library type ch.schiller.utils.RecordingPatternReplacer, written from its callers.
public class RecordingPatternReplacer {
}
