package ch.schiller.recording.spiro;

// Stand-in for the missing library type ch.schiller.recording.spiro.SpirometryDataProvider, written from its callers.
public class SpirometryDataProvider {
}
