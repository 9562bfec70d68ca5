package ch.schiller.recording.exercise.analyze.steptable;

// Stand-in for the missing library type ch.schiller.recording.exercise.analyze.steptable.ExerciseIntervalToolHrChangeConsumer, written from its callers.
public class ExerciseIntervalToolHrChangeConsumer {
}
