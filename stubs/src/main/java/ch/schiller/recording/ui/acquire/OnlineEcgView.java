package ch.schiller.recording.ui.acquire;

// Stand-in for the missing library type ch.schiller.recording.ui.acquire.OnlineEcgView, written from its callers.
public class OnlineEcgView {
}
