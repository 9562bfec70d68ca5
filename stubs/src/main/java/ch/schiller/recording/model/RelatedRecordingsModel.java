package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.SimpleRecording;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.model.RelatedRecordingsModel, written from its callers.
public class RelatedRecordingsModel implements IRelatedRecordingsModel
{
    private final ObservableList<SimpleRecording> relatedRecordings = FXCollections.observableArrayList();

    @Override
    public ObservableList<SimpleRecording> getRelatedRecordings()
    {
        return relatedRecordings;
    }

    @Override
    public void reset()
    {
        relatedRecordings.clear();
    }
}
