package ch.schiller.ui.header;

import javafx.beans.property.ReadOnlyIntegerProperty;

// Replacement for the missing library type ch.schiller.ui.header.IRecordingSyncInfoRefresh, written from its callers.
// Counts the recordings not yet synchronised and those that failed; run() refreshes the counts.
public interface IRecordingSyncInfoRefresh extends Runnable
{
    ReadOnlyIntegerProperty unsynchedRecordingCountProperty();

    ReadOnlyIntegerProperty syncFailedRecordingCountProperty();
}
