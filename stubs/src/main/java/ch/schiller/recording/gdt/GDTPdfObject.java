package ch.schiller.recording.gdt;

// Stand-in for the missing library type ch.schiller.recording.gdt.GDTPdfObject, written from its callers.
public class GDTPdfObject {
}
