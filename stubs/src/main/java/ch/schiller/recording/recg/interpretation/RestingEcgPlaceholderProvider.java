package ch.schiller.recording.recg.interpretation;

// Stand-in for the missing library type ch.schiller.recording.recg.interpretation.RestingEcgPlaceholderProvider, written from its callers.
public class RestingEcgPlaceholderProvider {
}
