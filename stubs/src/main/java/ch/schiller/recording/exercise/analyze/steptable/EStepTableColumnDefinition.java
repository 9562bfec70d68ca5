package ch.schiller.recording.exercise.analyze.steptable;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.steptable.EStepTableColumnDefinition,
// written from its callers: the columns the exercise step table can show.
public enum EStepTableColumnDefinition
{
    step, phaseTime, load, bikeSpeed, treadmillSpeed, elevation, mets, heartRate, bloodPressure, stAmplitude, stSlope, borg,
    pain, dyspnea, dizziness, respiration, lactate, ves, spo2
}
