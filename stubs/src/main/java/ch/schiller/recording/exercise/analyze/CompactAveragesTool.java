package ch.schiller.recording.exercise.analyze;

// Stand-in for the missing library type ch.schiller.recording.exercise.analyze.CompactAveragesTool, written from its callers.
public class CompactAveragesTool {
}
