package ch.schiller.recording.gdt.export;

// Stand-in for the missing library type ch.schiller.recording.gdt.export.EGDTExportError, written from its callers.
public enum EGDTExportError {
}
