package ch.schiller.recording.gdt.exception;

// Stand-in for the missing library type ch.schiller.recording.gdt.exception.GDTException, written from its callers.
public class GDTException {
}
