package ch.schiller.reporting;

// Stand-in for the missing library type ch.schiller.reporting.ECurveQuality, written from its callers.
public enum ECurveQuality {
}
