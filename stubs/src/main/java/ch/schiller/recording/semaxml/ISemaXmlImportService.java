package ch.schiller.recording.semaxml;

// Stand-in for the missing library type ch.schiller.recording.semaxml.ISemaXmlImportService, written from its callers.
public interface ISemaXmlImportService {
}
