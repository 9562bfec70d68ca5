package ch.schiller.recording.exercise.interpretation;

// Stand-in for the missing library type ch.schiller.recording.exercise.interpretation.ErgoSpirometryPlaceholderProvider, written from its callers.
public class ErgoSpirometryPlaceholderProvider {
}
