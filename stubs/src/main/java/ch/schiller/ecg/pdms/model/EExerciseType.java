package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EExerciseType, written from its callers.
public enum EExerciseType
{
    Bicycle, Treadmill, Medication
}
