package ch.schiller.recording.iectest.cse;

// Stand-in for the missing library type ch.schiller.recording.iectest.cse.ECSEDataset, written from its callers.
public enum ECSEDataset {
}
