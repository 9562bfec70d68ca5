package ch.schiller.recording.ui.acquire;

// Stand-in for the missing library type ch.schiller.recording.ui.acquire.AbstractOnlineView, written from its callers.
public class AbstractOnlineView {
}
