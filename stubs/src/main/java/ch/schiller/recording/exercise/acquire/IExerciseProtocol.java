package ch.schiller.recording.exercise.acquire;

// Stand-in for the missing library type ch.schiller.recording.exercise.acquire.IExerciseProtocol, written from its callers.
public interface IExerciseProtocol {
}
