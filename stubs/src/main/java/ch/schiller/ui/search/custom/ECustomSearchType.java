package ch.schiller.ui.search.custom;

// Replacement for the missing library type ch.schiller.ui.search.custom.ECustomSearchType, written from its callers.
// The kinds of searches a user can save.
public enum ECustomSearchType
{
    RecordingTypeSearch,
    ExportRecordingSearch,
    RescueSearch
}
