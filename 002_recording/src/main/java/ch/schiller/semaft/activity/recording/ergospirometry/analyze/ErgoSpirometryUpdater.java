/*
 * Saves the ergospirometry analysis back to its recording through the RecordingUpdater hooks. The
 * model's dirty binding drives the base updater. On update, the recording's file data is reloaded
 * and merged with the model only when the event list, step map or measurements changed. The
 * recording state is updated, and the recording service then receives the edited interpretation
 * plus that data, or null. Finally the model is refilled from the resulting data, which is either
 * the merged data or fresh data built from the model alone.
 */
package ch.schiller.semaft.activity.recording.ergospirometry.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.IRecordingFileLoader;
import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.recording.exercise.IErgoSpirometryModel;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.recording.analyze.RecordingUpdater;

import java.io.IOException;
import java.nio.file.Path;

import javafx.beans.binding.BooleanExpression;

import javax.annotation.Nullable;

public final class ErgoSpirometryUpdater extends RecordingUpdater {

    private final IErgoSpirometryModel dataModel;

    /**
     * The same model is passed for all three base-class roles and is also kept here for the
     * ergospirometry-specific calls.
     */
    public ErgoSpirometryUpdater(IErgoSpirometryModel dataModel) {
        super(dataModel, dataModel, dataModel);
        this.dataModel = dataModel;
    }

    @Override
    protected BooleanExpression dirtyBinding() {
        return dataModel.dirtyBinding();
    }

    @Override
    protected void updateRecordingData(Recording recording) throws IOException {
        // Null means none of the three tracked properties is dirty, so no file data needs to be
        // rewritten.
        ErgoSpirometryData recordingData = getChangedRecordingData(recording);

        updateRecordingState(recording);

        IRecordingService recordingService = SemaFTServiceLocator.getService(IRecordingService.class);
        // recordingData may still be null here, and the null is handed to the service unchanged.
        recordingService.updateRecording(recording, dataModel.editedInterpretationProperty().get(), recordingData);
        // When nothing was reloaded, a new ErgoSpirometryData is filled from the model and linked
        // to the recording, so the refill below always has non-null data.
        if (recordingData == null) {
            recordingData = dataModel.fillErgoSpirometryDataWithModel(
                new ErgoSpirometryData()
            );
            recordingData.setRecording(recording);
        }
        dataModel.fillModelWithErgoSpirometryData(recordingData);
    }

    /**
     * Returns null when the latest event list, step map and measurements are all clean. Otherwise
     * it loads the SEMA3 file from local storage and overlays the model's current values on it. It
     * throws PersistenceException when the recording has no SEMA3 file or that file has no local
     * path.
     */
    @Nullable
    private ErgoSpirometryData getChangedRecordingData(Recording recording) throws IOException {
        if (!dataModel.isDirty(dataModel.latestEventListProperty()) &&
        !dataModel.isDirty(dataModel.stepMapProperty()) &&
        !dataModel.isDirty(dataModel.measurementsProperty())
        ) {
            return null;
        }

        RecordingFile recordingFile = recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3);
        if (recordingFile == null) {
            throw new PersistenceException("Recording does not have a recording file");
        }
        // The file has to be present locally, because the loader reads it through a file URI built
        // from this path.
        Path path = SemaFTServiceLocator.getService(IStorageManager.class).getLocalStoragePath(recordingFile);
        if (path == null) {
            throw new PersistenceException("Recording file does not exist");
        }

        IRecordingFileLoader recordingDataService = ServiceLookup.lookup(IRecordingFileLoader.class);
        ErgoSpirometryData data = recordingDataService.loadFile(path.toUri(), ErgoSpirometryData.class);
        data.setRecording(recording);

        // Loading first and then filling keeps the file's other content while the model's edited
        // values replace their counterparts.
        return dataModel.fillErgoSpirometryDataWithModel(data);
    }
}
