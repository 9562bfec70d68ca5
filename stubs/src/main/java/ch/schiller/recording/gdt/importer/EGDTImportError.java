package ch.schiller.recording.gdt.importer;

// Stand-in for the missing library type ch.schiller.recording.gdt.importer.EGDTImportError, written from its callers.
public enum EGDTImportError {
}
