package ch.schiller.recording.gdt.message;

// Stand-in for the missing library type ch.schiller.recording.gdt.message.GDTMessage, written from its callers.
public class GDTMessage {
}
