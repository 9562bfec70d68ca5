package ch.schiller.recording.exercise.acquire;

// Stand-in for the missing library type ch.schiller.recording.exercise.acquire.ProtocolInfoPane, written from its callers.
public class ProtocolInfoPane {
}
