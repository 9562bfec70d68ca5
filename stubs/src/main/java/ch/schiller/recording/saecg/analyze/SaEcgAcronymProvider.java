package ch.schiller.recording.saecg.analyze;

// Stand-in for the missing library type ch.schiller.recording.saecg.analyze.SaEcgAcronymProvider, written from its callers.
public class SaEcgAcronymProvider {
}
