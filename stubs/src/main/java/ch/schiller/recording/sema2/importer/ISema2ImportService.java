package ch.schiller.recording.sema2.importer;

// Stand-in for the missing library type ch.schiller.recording.sema2.importer.ISema2ImportService, written from its callers.
public interface ISema2ImportService {
}
