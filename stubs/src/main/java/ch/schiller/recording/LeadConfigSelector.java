package ch.schiller.recording;

// Stand-in for the missing library type ch.schiller.recording.LeadConfigSelector, written from its callers.
public class LeadConfigSelector {
}
