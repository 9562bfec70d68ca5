package ch.schiller.recording.ui.acquire;

// Stand-in for the missing library type ch.schiller.recording.ui.acquire.ToggleQRSBeepAction, written from its callers.
public class ToggleQRSBeepAction {
}
