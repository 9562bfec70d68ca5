package ch.schiller.ecg;

// Stand-in for the missing library type ch.schiller.ecg.EElectrodeCodingSchema, written from its
// callers: the naming of the electrodes (IEC: R, L, F, N, C1..C6; AHA: RA, LA, LL, RL, V1..V6).
public enum EElectrodeCodingSchema
{
    IEC,
    AHA
}
