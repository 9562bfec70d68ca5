package ch.schiller.recording.recg.analyze;

// Stand-in for the missing library type ch.schiller.recording.recg.analyze.RecgAcronymProvider, written from its callers.
public class RecgAcronymProvider {
}
