package ch.schiller.recording.rhythmecg.interpretation;

// Stand-in for the missing library type ch.schiller.recording.rhythmecg.interpretation.RhythmEcgPlaceholderProvider, written from its callers.
public class RhythmEcgPlaceholderProvider {
}
