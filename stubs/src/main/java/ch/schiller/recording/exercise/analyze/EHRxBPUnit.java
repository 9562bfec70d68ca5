package ch.schiller.recording.exercise.analyze;

// Stand-in for the missing library type ch.schiller.recording.exercise.analyze.EHRxBPUnit, written from its callers.
public enum EHRxBPUnit {
}
