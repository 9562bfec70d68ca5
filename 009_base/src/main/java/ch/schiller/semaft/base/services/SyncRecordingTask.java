/*
 * Uploads locally stored recordings that are still marked NotSynced to the remote server as a
 * JavaFX background task. call runs syncRecordings, which passes a series of guards in order: the
 * SDS mode, the network setting, server availability, reachability and version, and
 * authentication. It then queries the local recording service for unsynced ids and hands each one
 * to syncRecording. syncRecording reloads the full recording and reads its SEMA3 file. It stores
 * both remotely, marks the recording Synced, sends an audit message and finally clears the local
 * copy, or marks it SyncFailed when loading or storing throws.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.fileformat.spi.IRecordingFileLoader;
import ch.schiller.ecg.fileformat.spi.RecordingFileHelper;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.ObservableServerConnectionState;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link Task} to sync local {@link Recording}s to the server
 */
public final class SyncRecordingTask extends Task<Void> {
  private static final Logger LOG = LoggerFactory.getLogger(SyncRecordingTask.class);

  /**
   * JavaFX runs call on whichever thread executes the task; the Void result is always null, so
   * callers only observe completion.
   */
  @Override
  protected Void call() {
    syncRecordings();
    return null;
  }

  /**
   * Each guard returns silently with nothing synced, so a skipped run leaves every recording's
   * state unchanged for a later run.
   */
  void syncRecordings() {
    if (ESemaMode.getCurrent() != ESemaMode.SDS) {
      return;
    }

    // not if networking is not enabled
    if (!BootstrapSettingsProvider.NETWORK.get()) {
      return;
    }

    // not if the server is not available
    ObservableServerConnectionState serverState = ServiceLookup.lookup(ObservableServerConnectionState.class);
    if (serverState.serverUnavailableProperty().get()) {
      return;
    }

    // not if the server is unreachable or its version is invalid
    if (!ServerConnectionUtil
        .isServerReachableAndVersionValid()) {
      return;
    }

    // not if unauthenticated
    if (!ServiceLookup.lookup(ISecuritySubject.class).isAuthenticated()) {
      return;
    }

    // search for unsynced Recordings
    List<SimpleRecording> unsyncedRecordings = loadUnsyncedRecordings();
    LOG.debug("{} recordings found to sync", unsyncedRecordings.size());

    // iterate & sync
    for (SimpleRecording recording : unsyncedRecordings) {
      // Recordings are synced one after another; an exception inside one is caught in
      // syncRecording, so it does not stop the remaining iterations.
      syncRecording(recording);
    }
  }

  @SuppressWarnings("unchecked")
  private List<SimpleRecording> loadUnsyncedRecordings()
  {
    // Only the id field is requested, so the returned SimpleRecordings serve just as keys and
    // syncRecording reloads each full recording.
    Query<Recording> query = new Query<>(Recording.class, null);
    query.setResultFields(Arrays.asList(new Field(null, Recording.class, "id")));
    // Only NotSynced matches, so recordings already marked SyncFailed are not picked up again by
    // this query.
    ICondition condition = SimpleCondition.equals(new Field(null, Recording.class, "synced"),
        ERecordingSyncState.NotSynced);
    query.setCondition(condition);

    IRecordingService recservice = SemaFTServiceLocator.getService(IRecordingService.class,
        EServiceType.Local);
    return recservice.getSimpleRecordingList(query);
  }

  /**
   * Syncs the recording to the remote system
   */
  void syncRecording(SimpleRecording recording) {
    Recording refreshedRecording;
    try {
      // load the full recording from the local service
      IRecordingService recservice = SemaFTServiceLocator.getService(IRecordingService.class,
          EServiceType.Local);
      // A null result means the recording no longer exists locally; the method returns without
      // changing its sync state or cleaning anything up.
      refreshedRecording = recservice.getRecording(recording.getId());
      if (refreshedRecording == null) {
        return;
      }
      
      // gather the recordings filepath
      Path recordingFilePath = SemaFTServiceLocator.getService(IStorageManager.class)
          .getLocalStoragePath(refreshedRecording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3));
      // The loader is chosen by both the SEMA3 format and the recording type, and it parses the
      // file found at the local storage path above.
      IRecordingFileLoader fileLoader = RecordingFileHelper.lookupFileLoader(EFileFormat.SEMA3,
          refreshedRecording.getRecordingType());
      RecordingData recordingData = fileLoader.loadFile(recordingFilePath.toUri(),
          RecordingData.class);

      // sync with server
      IRecordingService remoteRecService = SemaFTServiceLocator.getService(IRecordingService.class,
          EServiceType.Remote);
      // The local state is set to Synced only after the remote store returns, so a throwing upload
      // falls to the outer catch and is marked SyncFailed instead.
      remoteRecService.storeRecording(refreshedRecording, recordingData);
      SemaFTServiceLocator.getService(DatabaseRecordingService.class, EServiceType.Local)
              .markRecordingSyncState(refreshedRecording.getId(), ERecordingSyncState.Synced);

      // upload audit message
      try {
        // Audit failures are only logged: the recording stays Synced and the local cleanup below
        // still runs.
        IAuditMessageService auditService = SemaFTServiceLocator.getService(IAuditMessageService.class,
            EServiceType.Remote);
        auditService.storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class)
            .createUploadRecordingAuditMessage(refreshedRecording));
      } catch (Exception e) {
        LOG.error("Error while uploading audit message for recording with UUID " + recording.getId(), e);
      }

    } catch (Exception e) {
      // Any exception from loading or storing the recording ends here. The recording is then
      // marked SyncFailed, and the return skips the local cleanup.
      LOG.error("Error while sync recording with UUID " + recording.getId(), e);
      SemaFTServiceLocator.getService(DatabaseRecordingService.class, EServiceType.Local)
              .markRecordingSyncState(recording.getId(), ERecordingSyncState.SyncFailed);
      return;
    }

    // clean up local recording
    new LocalCleanupService.LocalCleanupTask(recording.getId()).clearLocalRecordingTree();
  }
}
