package ch.schiller.recording.sema2.importer;

// Stand-in for the missing library type ch.schiller.recording.sema2.importer.Sema2ImportFileReader, written from its callers.
public class Sema2ImportFileReader {
}
