/*
 * Saves an edited signal-averaged ECG recording and then reloads the model from it. The same model
 * is passed three times to the RecordingUpdater base, and the model's dirty binding is what the
 * base receives from dirtyBinding. updateRecordingData first updates the recording state, then
 * persists the recording with the edited interpretation, and finally round-trips the model through
 * a new SaEcgData that carries the updated recording.
 */
package ch.schiller.semaft.activity.recording.saecg.analyze;

import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.recording.saecg.ISaEcgModel;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.recording.analyze.RecordingUpdater;

import java.io.IOException;

import javafx.beans.binding.BooleanExpression;

class SaEcgUpdater extends RecordingUpdater {

    private final ISaEcgModel dataModel;

    public SaEcgUpdater(ISaEcgModel dataModel) {
        super(dataModel, dataModel, dataModel);
        this.dataModel = dataModel;
    }

    @Override
    protected BooleanExpression dirtyBinding() {
        return dataModel.dirtyBinding();
    }

    @Override
    protected void updateRecordingData(Recording recording) throws IOException {
        
        // update recording state and persist it with the edited interpretation
        updateRecordingState(recording);
        SemaFTServiceLocator.getService(IRecordingService.class).updateRecording(recording, dataModel.editedInterpretationProperty().get(), null);

        // refresh the model with the updated recording
        SaEcgData recordingData = dataModel.fillSaEcgDataWithModel(new SaEcgData());
        recordingData.setRecording(recording);
        dataModel.fillModelWithSaEcgData(recordingData);

    }

}
