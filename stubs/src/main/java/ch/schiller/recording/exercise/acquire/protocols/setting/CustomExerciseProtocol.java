package ch.schiller.recording.exercise.acquire.protocols.setting;

// Stand-in for the missing library type ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocol, written from its callers.
public class CustomExerciseProtocol {
}
