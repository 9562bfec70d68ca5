package ch.schiller.recording.exercise.acquire;

// Stand-in for the missing library type ch.schiller.recording.exercise.acquire.ExerciseEcgDataController, written from its callers.
public class ExerciseEcgDataController {
}
