package ch.schiller.recording.spiro.analyze;

// Stand-in for the missing library type ch.schiller.recording.spiro.analyze.SpiroAcronymProvider, written from its callers.
public class SpiroAcronymProvider {
}
