package ch.schiller.recording.rescue;

// Stand-in for the missing library type ch.schiller.recording.rescue.SupportedRescueEvents, written from its callers.
public class SupportedRescueEvents {
}
