package ch.schiller.recording.semaxml.exception;

// Stand-in for the missing library type ch.schiller.recording.semaxml.exception.SemaXmlImportException, written from its callers.
public class SemaXmlImportException {
}
