package ch.schiller.recording.gdt.export;

// Stand-in for the missing library type ch.schiller.recording.gdt.export.GDTExportTask, written from its callers.
public class GDTExportTask {
}
