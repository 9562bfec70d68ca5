package ch.schiller.recording.sema2.export;

// Stand-in for the missing library type ch.schiller.recording.sema2.export.Sema2ExportTask, written from its callers.
public class Sema2ExportTask {
}
