/*
 * Connects the generic recording save flow to the rhythm ECG model by passing each hook to
 * SemaRhythmEcgModel. Saving asks the model to fill a new RestingRhythmEcgData; loading hands
 * stored data back for the model to fill itself, and the lock state comes from the model too.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.review;

import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.semaft.recording.acquire.RecordingSaver;

import javafx.beans.property.BooleanProperty;

public final class RhythmEcgSaver extends RecordingSaver<RestingRhythmEcgData> {

    private final SemaRhythmEcgModel dataModel;

    public RhythmEcgSaver(final SemaRhythmEcgModel dataModel) {
        this.dataModel = dataModel;
    }

    @Override
    protected BooleanProperty workitemStateLockedProperty() {
        return dataModel.workitemStateLockedProperty();
    }

    @Override
    public IRecordingModel getDataModel() {
        return dataModel;
    }

    @Override
    protected RestingRhythmEcgData getDataToStore() {
        // A new empty data object is created on each call and the model writes its current state
        // into it; the value the model returns is what gets stored.
        return dataModel.fillRhythmEcgDataWithModel(new RestingRhythmEcgData());
    }

    @Override
    protected void fillDataToModel(final RestingRhythmEcgData data) {
        dataModel.fillModelWithRhythmEcgData(data);
    }
}
