package ch.schiller.recording.exercise.acquire;

// Stand-in for the missing library type ch.schiller.recording.exercise.acquire.ETargetHRCalculationFormula, written from its callers.
public enum ETargetHRCalculationFormula {
}
