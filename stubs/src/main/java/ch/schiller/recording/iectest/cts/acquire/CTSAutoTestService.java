package ch.schiller.recording.iectest.cts.acquire;

// Stand-in for the missing library type ch.schiller.recording.iectest.cts.acquire.CTSAutoTestService, written from its callers.
public class CTSAutoTestService {
}
