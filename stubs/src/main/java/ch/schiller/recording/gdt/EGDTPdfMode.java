package ch.schiller.recording.gdt;

// Replacement for the missing library type ch.schiller.recording.gdt.EGDTPdfMode, written from its callers: whether a
// PDF of the recording is written with the GDT result and named in it.
public enum EGDTPdfMode
{
    None,
    Create
}
