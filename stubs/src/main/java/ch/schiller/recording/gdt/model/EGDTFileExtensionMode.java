package ch.schiller.recording.gdt.model;

// Replacement for the missing library type ch.schiller.recording.gdt.model.EGDTFileExtensionMode, written from its
// callers: how GDT files written for the EMR are numbered: a fixed extension, or .001, .002 ... counting up.
public enum EGDTFileExtensionMode
{
    Static,
    Autoincrement
}
