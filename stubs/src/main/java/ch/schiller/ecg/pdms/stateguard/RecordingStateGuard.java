package ch.schiller.ecg.pdms.stateguard;

// Stand-in for the missing library type ch.schiller.ecg.pdms.stateguard.RecordingStateGuard, written from its callers.
public class RecordingStateGuard {
}
