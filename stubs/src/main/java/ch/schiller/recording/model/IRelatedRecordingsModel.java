package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.SimpleRecording;

import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.model.IRelatedRecordingsModel, written from its
// callers: the recordings one can move between in an analyser.
public interface IRelatedRecordingsModel
{
    ObservableList<SimpleRecording> getRelatedRecordings();

    void reset();
}
