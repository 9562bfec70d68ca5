package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EExerciseRecoveryType, written from its callers.
public enum EExerciseRecoveryType
{
    Initialize, Direct
}
