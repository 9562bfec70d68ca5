package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EExerciseReferenceType, written from its callers.
public enum EExerciseReferenceType
{
    Rest, MaxLoad
}
