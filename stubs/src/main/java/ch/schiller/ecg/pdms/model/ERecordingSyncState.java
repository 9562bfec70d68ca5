package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.ERecordingSyncState, written from its callers.
public enum ERecordingSyncState
{
    NotSynced, Synced, SyncDelayed, SyncFailed
}
