package ch.schiller.recording.gdt;

// Stand-in for the missing library type ch.schiller.recording.gdt.IGDTConfigProvider, written from its callers.
public interface IGDTConfigProvider {
}
