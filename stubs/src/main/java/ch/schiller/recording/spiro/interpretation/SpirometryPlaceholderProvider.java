package ch.schiller.recording.spiro.interpretation;

// Stand-in for the missing library type ch.schiller.recording.spiro.interpretation.SpirometryPlaceholderProvider, written from its callers.
public class SpirometryPlaceholderProvider {
}
