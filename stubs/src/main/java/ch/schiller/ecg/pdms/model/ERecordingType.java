package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.ERecordingType, written from its callers.
public enum ERecordingType
{
    Unknown, RestingECG, RestingRhythm, ExerciseECG, ErgoSpirometry, Spirometry, Rescue, SaECG, Bodyplethysmography, Diffusion, PFTCombined, Provocation, Resistance, HolterECG, HolterBloodpressure, VitalSigns
}
