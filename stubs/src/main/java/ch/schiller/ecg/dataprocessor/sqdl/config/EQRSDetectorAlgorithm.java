package ch.schiller.ecg.dataprocessor.sqdl.config;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.sqdl.config.EQRSDetectorAlgorithm,
// written from its callers: the QRS detection method.
public enum EQRSDetectorAlgorithm
{
    /** Slope energy with an adaptive threshold, sample by sample, as run during acquisition. */
    EMBEDDED
}
