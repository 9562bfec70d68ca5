package ch.schiller.recording.sema2.exception;

// Stand-in for the missing library type ch.schiller.recording.sema2.exception.Sema2Exception, written from its callers.
public class Sema2Exception {
}
