package ch.schiller.recording.gdt.exception;

// Stand-in for the missing library type ch.schiller.recording.gdt.exception.GDTExportException, written from its callers.
public class GDTExportException {
}
