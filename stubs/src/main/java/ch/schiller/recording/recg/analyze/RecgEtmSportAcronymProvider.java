package ch.schiller.recording.recg.analyze;

// Stand-in for the missing library type ch.schiller.recording.recg.analyze.RecgEtmSportAcronymProvider, written from its callers.
public class RecgEtmSportAcronymProvider {
}
