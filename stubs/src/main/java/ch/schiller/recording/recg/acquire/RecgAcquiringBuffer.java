package ch.schiller.recording.recg.acquire;

// Stand-in for the missing library type ch.schiller.recording.recg.acquire.RecgAcquiringBuffer, written from its callers.
public class RecgAcquiringBuffer {
}
