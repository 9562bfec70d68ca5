package ch.schiller.ui.header;

// Stand-in for the missing library type ch.schiller.ui.header.RecordingSyncInfo, written from its callers.
public class RecordingSyncInfo {
}
