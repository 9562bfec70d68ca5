package ch.schiller.recording.ui.pdq;

// Stand-in for the missing library type ch.schiller.recording.ui.pdq.ExecutePDQByVisitId, written from its callers.
public class ExecutePDQByVisitId {
}
