package ch.schiller.recording.exercise.acquire;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.EExercisePhase, written from its
// callers: the phases of an exercise test, in their order.
public enum EExercisePhase
{
    PRE, WARMUP, WORK, RECOVERY, END
}
