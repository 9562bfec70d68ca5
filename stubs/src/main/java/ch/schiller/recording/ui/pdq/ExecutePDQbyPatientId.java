package ch.schiller.recording.ui.pdq;

// Stand-in for the missing library type ch.schiller.recording.ui.pdq.ExecutePDQbyPatientId, written from its callers.
public class ExecutePDQbyPatientId {
}
