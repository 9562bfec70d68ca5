package ch.schiller.recording.acquire;

// Stand-in for the missing library type ch.schiller.recording.acquire.QRSBeeper, written from its callers.
public class QRSBeeper {
}
