package ch.schiller.recording.iectest.cse;

// Stand-in for the missing library type ch.schiller.recording.iectest.cse.CSETestResults, written from its callers.
public class CSETestResults {
}
