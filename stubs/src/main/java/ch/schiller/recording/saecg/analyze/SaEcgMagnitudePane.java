package ch.schiller.recording.saecg.analyze;

// Stand-in for the missing library type ch.schiller.recording.saecg.analyze.SaEcgMagnitudePane, written from its callers.
public class SaEcgMagnitudePane {
}
