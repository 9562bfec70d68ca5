package ch.schiller.recording.recg.interpretation;

// Stand-in for the missing library type ch.schiller.recording.recg.interpretation.RestingEcgPlaceholderSupport, written from its callers.
public class RestingEcgPlaceholderSupport {
}
