package ch.schiller.recording.semaxml.exception;

// Stand-in for the missing library type ch.schiller.recording.semaxml.exception.ESemaXmlImportError, written from its callers.
public enum ESemaXmlImportError {
}
