package ch.schiller.services.pdq;

// Stand-in for the missing library type ch.schiller.services.pdq.EPDQMode, written from its callers.
public enum EPDQMode {
}
