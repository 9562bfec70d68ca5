package ch.schiller.recording.exercise.analyze.steptable;

// Stand-in for the missing library type ch.schiller.recording.exercise.analyze.steptable.TreadmillSpeedColumnDefinition, written from its callers.
public class TreadmillSpeedColumnDefinition {
}
