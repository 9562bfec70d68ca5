package ch.schiller.ui.log;

// Stand-in for the missing library type ch.schiller.ui.log.LogRecordCell, written from its callers.
public class LogRecordCell {
}
