package ch.schiller.recording.sema2.message;

// Stand-in for the missing library type ch.schiller.recording.sema2.message.Sema2PatientMessage, written from its callers.
public class Sema2PatientMessage {
}
