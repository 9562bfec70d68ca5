package ch.schiller.recording.model;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;

import javafx.beans.property.ObjectProperty;

// Replacement for the missing library type ch.schiller.recording.model.IPreloadRecordingModel, written from its
// callers: a recording and its data loaded ahead of the analyser that shows it.
public interface IPreloadRecordingModel
{
    ObjectProperty<Recording> preloadedRecordingProperty();

    ObjectProperty<RecordingData> preloadedRecordingDataProperty();

    void reset();
}
