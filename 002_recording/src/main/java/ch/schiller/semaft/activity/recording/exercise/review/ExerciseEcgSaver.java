/*
 * Adapts RecordingSaver to the exercise ECG model. Storing fills a fresh ExerciseEcgData from the
 * model, loading copies data back into the model, and the work-item lock is the model's own
 * property, which the review activity reads in onPause.
 */
package ch.schiller.semaft.activity.recording.exercise.review;

import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.semaft.recording.acquire.RecordingSaver;

import javafx.beans.property.BooleanProperty;

public class ExerciseEcgSaver extends RecordingSaver<ExerciseEcgData> {

	private final SemaExerciseEcgModel dataModel;

	public ExerciseEcgSaver(final SemaExerciseEcgModel dataModel) {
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
	protected ExerciseEcgData getDataToStore() {
		return dataModel.fillExerciseEcgDataWithModel(new ExerciseEcgData());
	}

	@Override
	protected void fillDataToModel(final ExerciseEcgData data) {
		dataModel.fillModelWithExerciseEcgData(data);
	}
}
