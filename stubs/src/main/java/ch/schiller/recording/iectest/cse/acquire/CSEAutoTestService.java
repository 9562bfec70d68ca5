package ch.schiller.recording.iectest.cse.acquire;

// Stand-in for the missing library type ch.schiller.recording.iectest.cse.acquire.CSEAutoTestService, written from its callers.
public class CSEAutoTestService {
}
