package ch.schiller.recording.saecg.interpretation;

// Stand-in for the missing library type ch.schiller.recording.saecg.interpretation.SaEcgPlaceholderProvider, written from its callers.
public class SaEcgPlaceholderProvider {
}
