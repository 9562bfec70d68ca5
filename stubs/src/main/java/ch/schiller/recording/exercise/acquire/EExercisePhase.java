package ch.schiller.recording.exercise.acquire;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.EExercisePhase, written from its
// callers: the phases of an exercise test, in their order; STOPPED before the start and after the end.
public enum EExercisePhase
{
    STOPPED, PRE, WARMUP, WORK, RECOVERY
}
