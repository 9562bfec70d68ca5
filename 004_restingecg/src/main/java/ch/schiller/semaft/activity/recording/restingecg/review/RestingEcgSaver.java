/*
 * Fits the generic RecordingSaver to resting ECG data by delegating every hook to one
 * SemaRestingEcgModel. Storing fills a new RestingEcgData from the model, and loading copies a
 * RestingEcgData back into the model. The lock-state property and data model handed to the base
 * class are the model's own.
 */
package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.semaft.recording.acquire.RecordingSaver;

import javafx.beans.property.BooleanProperty;

public final class RestingEcgSaver extends RecordingSaver<RestingEcgData> {
	private final SemaRestingEcgModel dataModel;

	public RestingEcgSaver(SemaRestingEcgModel dataModel) {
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
	protected RestingEcgData getDataToStore() {
		// A fresh RestingEcgData is made on each call, and the object that
		// fillRestingEcgDataWithModel returns is what gets stored.
		return dataModel.fillRestingEcgDataWithModel(new RestingEcgData());
	}

	@Override
	protected void fillDataToModel(RestingEcgData data) {
		dataModel.fillModelWithRestingEcgData(data);
	}

}
