package ch.schiller.recording.exercise.acquire.protocols;

// Stand-in for the missing library type ch.schiller.recording.exercise.acquire.protocols.ExerciseListProtocolFactory, written from its callers.
public class ExerciseListProtocolFactory {
}
