package ch.schiller.recording.iectest.cts;

// Stand-in for the missing library type ch.schiller.recording.iectest.cts.CTSTestResults, written from its callers.
public class CTSTestResults {
}
