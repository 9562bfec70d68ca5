package ch.schiller.recording.gdt.model;

// Stand-in for the missing library type ch.schiller.recording.gdt.model.EGDTFileExtensionMode, written from its callers.
public enum EGDTFileExtensionMode {
}
