package ch.schiller.recording.gdt.importer;

// Stand-in for the missing library type ch.schiller.recording.gdt.importer.IGDTImportService, written from its callers.
public interface IGDTImportService {
}
