package ch.schiller.recording.acquire;

// Stand-in for the missing library type ch.schiller.recording.acquire.LeadEvent, written from its callers.
public class LeadEvent {
}
