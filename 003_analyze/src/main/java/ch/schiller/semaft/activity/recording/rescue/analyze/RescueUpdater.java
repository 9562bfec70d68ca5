package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.IRecordingFileLoader;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.recording.rescue.ui.IRescueModel;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.recording.analyze.RecordingUpdater;

import java.io.IOException;
import java.nio.file.Path;

import javafx.beans.binding.BooleanExpression;

import javax.annotation.Nullable;

/**
 * Updater for updating a rescue-recording from the model to the database.
 *
 */
public class RescueUpdater extends RecordingUpdater {

  private final IRescueModel dataModel;

  /**
   * Constructor.
   * @param dataModel the model for the data.
   */
  public RescueUpdater(final IRescueModel dataModel) {
    super(dataModel, dataModel, null);
    this.dataModel = dataModel;
  }

  @Override
  protected BooleanExpression dirtyBinding() {
    return dataModel.dirtyBinding();
  }

  @Override
  protected void updateRecordingData(final Recording recording) throws IOException {
    // Changed data is gathered before the state update and the service call, so a missing SEMA3
    // file or local path throws PersistenceException before anything is written.
    RescueData recordingData = getChangedRecordingData(recording);
    updateRecordingState(recording);
    IRecordingService recSrv = SemaFTServiceLocator.getService(IRecordingService.class);
    // recordingData is null here when the latest event list is not dirty.
    recSrv.updateRecording(recording, null, recordingData);
    // Nothing was saved for the rescue data, so a fresh RescueData is built from the model. It is
    // only used to refill the model and is not sent to the service.
    if (recordingData == null) {
      recordingData = new RescueData();
      recordingData = dataModel.fillRescueDataWithModel(recordingData);
      recordingData.setRecording(recording);
    }
    dataModel.fillModelWithRescueData(recordingData);

  }

  /**
   * returns the changed rescue data if something went changed. If
   * no changes were made, <code>null</code> is returned.
   * @param recording the recording to take the original data from
   * @return the updated and filled data.
   * @throws IOException if a file-problem occurs.
   */
  @Nullable
  private RescueData getChangedRecordingData(final Recording recording) throws IOException {
    // Only the latest event list decides whether the file is reloaded; other dirty state in the
    // model does not.
    boolean isDirty = dataModel.isDirty(dataModel.latestEventListProperty());
    if (!isDirty) {
      return null;
    } else {
      RecordingFile recordingFile = recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3);
      if (recordingFile == null) {
        throw new PersistenceException("Recording does not have a recording file");
      } else {
        IStorageManager stMgr = SemaFTServiceLocator.getService(IStorageManager.class);
        Path localStoragePath = stMgr.getLocalStoragePath(recordingFile);
        if (localStoragePath == null) {
          throw new PersistenceException("Recording file does not exist");
        } else {
          IRecordingFileLoader ldr = ServiceLookup.lookup(IRecordingFileLoader.class);
          // The stored SEMA3 file supplies the base data, and the model's values are then written
          // over it.
          RescueData rescueData = ldr.loadFile(localStoragePath.toUri(), RescueData.class);
          rescueData.setRecording(recording);
          return dataModel.fillRescueDataWithModel(rescueData);
        }
      }
    }

  }
}
