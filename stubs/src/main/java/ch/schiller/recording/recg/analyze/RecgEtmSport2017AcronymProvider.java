package ch.schiller.recording.recg.analyze;

// Stand-in for the missing library type ch.schiller.recording.recg.analyze.RecgEtmSport2017AcronymProvider, written from its callers.
public class RecgEtmSport2017AcronymProvider {
}
