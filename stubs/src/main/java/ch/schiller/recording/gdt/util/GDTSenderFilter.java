package ch.schiller.recording.gdt.util;

// Stand-in for the missing library type ch.schiller.recording.gdt.util.GDTSenderFilter, written from its callers.
public class GDTSenderFilter {
}
