package ch.schiller.recording.gdt.importer;

// Stand-in for the missing library type ch.schiller.recording.gdt.importer.GDTImportFileReader, written from its callers.
public class GDTImportFileReader {
}
