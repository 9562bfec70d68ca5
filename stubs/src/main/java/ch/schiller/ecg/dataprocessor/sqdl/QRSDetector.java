package ch.schiller.ecg.dataprocessor.sqdl;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.sqdl.QRSDetector, written from its callers.
public class QRSDetector {
}
