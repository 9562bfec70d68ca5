package ch.schiller.recording.gdt.message;

// Stand-in for the missing library type ch.schiller.recording.gdt.message.GDT6311, written from its callers.
public class GDT6311 {
}
