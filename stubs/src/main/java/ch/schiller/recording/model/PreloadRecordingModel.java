package ch.schiller.recording.model;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

// Replacement for the missing library type ch.schiller.recording.model.PreloadRecordingModel, written from its callers.
public class PreloadRecordingModel implements IPreloadRecordingModel
{
    private final ObjectProperty<Recording> preloadedRecording = new SimpleObjectProperty<>();
    private final ObjectProperty<RecordingData> preloadedRecordingData = new SimpleObjectProperty<>();

    @Override
    public ObjectProperty<Recording> preloadedRecordingProperty()
    {
        return preloadedRecording;
    }

    @Override
    public ObjectProperty<RecordingData> preloadedRecordingDataProperty()
    {
        return preloadedRecordingData;
    }

    @Override
    public void reset()
    {
        preloadedRecording.set(null);
        preloadedRecordingData.set(null);
    }
}
