/*
 * Moves a finished resting ECG recording into the resting ECG review model. A RestingEcgData is
 * built from the nested resting ECG model. If a blood pressure event was recorded, its values are
 * merged into the latest measurement set. The review model is then filled, flags and any edited
 * interpretation are copied, and the input's recording data is cleared last.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.ImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.semaft.activity.recording.restingecg.acquire.RestingRecorderModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class RestingRecorderToReviewRestingEcgConverter
		implements IActivityModelConverter<RestingRecorderModel, SemaRestingEcgModel> {

	@Override
	public void convert(RestingRecorderModel inputDataModel, SemaRestingEcgModel outputDataModel) {
		// transfer data
		RestingEcgData ecgData = inputDataModel.getRestingEcgModel().fillRestingEcgDataWithModel(new RestingEcgData());
		
		// Only when an NIBP event was captured. Without one, the ECG data keeps its measurements
		// untouched.
		if (inputDataModel.nibpEventProperty().get() != null) {
            // The latest set is copied into a writable one. The systolic and diastolic values go
            // into that copy, which is then wrapped as an immutable set and stored as the data's
            // measurement map.
            IMutableMeasurementSet mutableMStSet = ecgData.getLatestMeasurementSet().cloneWritable();
            // add the NIBP values of the recorded event
            mutableMStSet.put(new Measurement(ENumericSignal.NIBP_SYS, EResolution.NONE, inputDataModel.nibpEventProperty().get().getSystolic()));
            mutableMStSet.put(new Measurement(ENumericSignal.NIBP_DIA, EResolution.NONE, inputDataModel.nibpEventProperty().get().getDiastolic()));

            // Set the newly created measurement set
            ecgData.setMeasurementMap(ImmutableMeasurementSet.createWithoutClone(mutableMStSet));
        }
		
		// Runs after the NIBP merge, so the review model receives the measurement set that already
		// holds the blood pressure values.
		outputDataModel.fillModelWithRestingEcgData(ecgData);
		
		// Always true on this path, which marks the review model as holding a new recording.
		outputDataModel.newRecordingProperty().set(true);
		outputDataModel.workitemStateLockedProperty().set(inputDataModel.workitemStateLockedProperty().get());
		outputDataModel.displayFilterProperty().set(inputDataModel.displayFilterProperty().get());
		// A non-null edited interpretation becomes the only interpretation. A null one leaves the
		// interpretations from the ECG data in place.
		if (inputDataModel.editedInterpretationProperty().get() != null) {
        	// there is only one interpretation
        	outputDataModel.getInterpretations().clear();
        	outputDataModel.addInterpretation(inputDataModel.editedInterpretationProperty().get());
        }
        
        // clear memory
        inputDataModel.clearRecordingData();
	}
}
