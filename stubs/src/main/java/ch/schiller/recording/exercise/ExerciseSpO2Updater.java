package ch.schiller.recording.exercise;

// Stand-in for the missing library type ch.schiller.recording.exercise.ExerciseSpO2Updater, written from its callers.
public class ExerciseSpO2Updater {
}
