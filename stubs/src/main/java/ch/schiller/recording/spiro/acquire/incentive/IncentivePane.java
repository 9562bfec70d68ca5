package ch.schiller.recording.spiro.acquire.incentive;

// Stand-in for the missing library type ch.schiller.recording.spiro.acquire.incentive.IncentivePane, written from its callers.
public class IncentivePane {
}
