package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EExerciseStepType, written from its callers.
public enum EExerciseStepType
{
    Work, Recover
}
