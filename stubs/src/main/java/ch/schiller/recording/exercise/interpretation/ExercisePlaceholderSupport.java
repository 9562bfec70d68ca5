package ch.schiller.recording.exercise.interpretation;

// Stand-in for the missing library type ch.schiller.recording.exercise.interpretation.ExercisePlaceholderSupport, written from its callers.
public class ExercisePlaceholderSupport {
}
