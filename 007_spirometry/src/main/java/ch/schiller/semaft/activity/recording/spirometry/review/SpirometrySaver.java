/*
 * Adapts RecordingSaver to the spirometry model. The data to store is built from the model on each
 * save, and data given back to the saver is written into the model.
 */
package ch.schiller.semaft.activity.recording.spirometry.review;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.semaft.recording.acquire.RecordingSaver;

import javafx.beans.property.BooleanProperty;

public class SpirometrySaver extends RecordingSaver<SpirometryData> {

    private final SemaSpirometryModel dataModel;

    public SpirometrySaver(final SemaSpirometryModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * Returns the model's own lock property, so any change made through it changes the model.
     */
    protected BooleanProperty workitemStateLockedProperty() {
        return dataModel.workitemStateLockedProperty();
    }

    public IRecordingModel getDataModel() {
        return dataModel;
    }

    @Override
    protected SpirometryData getDataToStore() {
        // A new SpirometryData is filled on every call, so each save stores the model as it is at
        // that moment.
        return dataModel.fillSpirometryDataWithModel(new SpirometryData());
    }

    @Override
    protected void fillDataToModel(final SpirometryData data) {
        dataModel.fillModelWithSpirometryData(data);
    }
}
