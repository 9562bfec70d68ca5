package ch.schiller.recording.gdt;

// Stand-in for the missing library type ch.schiller.recording.gdt.EGDTPdfMode, written from its callers.
public enum EGDTPdfMode {
}
