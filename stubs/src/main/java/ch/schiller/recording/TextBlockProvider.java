package ch.schiller.recording;

// Stand-in for the missing library type ch.schiller.recording.TextBlockProvider, written from its callers.
public class TextBlockProvider {
}
