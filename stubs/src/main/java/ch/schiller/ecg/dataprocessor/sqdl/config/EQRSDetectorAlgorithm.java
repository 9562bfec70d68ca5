package ch.schiller.ecg.dataprocessor.sqdl.config;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.sqdl.config.EQRSDetectorAlgorithm, written from its callers.
public enum EQRSDetectorAlgorithm {
}
