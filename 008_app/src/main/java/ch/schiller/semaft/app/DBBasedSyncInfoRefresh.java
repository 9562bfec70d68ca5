/*
 * Counts local recordings whose sync state is NotSynced and those whose state is SyncFailed, and
 * exposes both counts as read-only JavaFX properties. Each call to run either queries the local
 * recording service or zeroes the counts, depending on mode and bootstrap settings. The queries
 * run on the calling thread. The property writes are posted to the JavaFX application thread, so
 * listeners on these properties fire there.
 */
package ch.schiller.semaft.app;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.ui.header.IRecordingSyncInfoRefresh;

import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DBBasedSyncInfoRefresh implements IRecordingSyncInfoRefresh {

    private static final Logger LOG = LoggerFactory.getLogger(DBBasedSyncInfoRefresh.class);
    /**
     * Written only inside Platform.runLater, never directly from the refreshing thread.
     */
    private final IntegerProperty unsynchedRecordingCount = new SimpleIntegerProperty();
    private final IntegerProperty syncFailedRecordingCount = new SimpleIntegerProperty();

    @Override
    public void run() {
        // Any exception is logged and swallowed, and the counts keep their previous values.
        try {
            if (ESemaMode.getCurrent() == ESemaMode.SDS && BootstrapSettingsProvider.NETWORK.get()
                    && BootstrapSettingsProvider.CLIENT_INITIALIZED.get()) {
                refreshProperties();
            } else {
                Platform.runLater(() -> {
                    this.unsynchedRecordingCount.set(0);
                    this.syncFailedRecordingCount.set(0);
                });
            }
        } catch (Exception ex) {
            LOG.error("Error while refreshing recording synch infos", ex);
        }
    }

    @Override
    public ReadOnlyIntegerProperty unsynchedRecordingCountProperty() {
        return this.unsynchedRecordingCount;
    }

    @Override
    public ReadOnlyIntegerProperty syncFailedRecordingCountProperty() {
        return this.syncFailedRecordingCount;
    }

    private void refreshProperties() {
        // The two queries run one after the other, not atomically. A recording that moves from
        // NotSynced to SyncFailed between them can be counted in both.
        List<SimpleRecording> notSynced = loadUnsyncedRecordings();
        // Copied into local variables so the runLater lambda can capture them.
        int unsynched = notSynced.size();

        List<SimpleRecording> failed = loadFailedRecordings();
        int fails = failed.size();

        Platform.runLater(() -> {
            DBBasedSyncInfoRefresh.this.unsynchedRecordingCount.set(unsynched);
            DBBasedSyncInfoRefresh.this.syncFailedRecordingCount.set(fails);
        });
    }

    private List<SimpleRecording> loadUnsyncedRecordings() {
        // Only the id is requested because the result is used only for its size.
        Query<Recording> query = new Query<>(Recording.class, null);
        query.setResultFields(Arrays.asList(new Field(null, Recording.class, "id")));
        ICondition<ERecordingSyncState> condition = SimpleCondition.equals(new Field<>(null, Recording.class, "synced"), ERecordingSyncState.NotSynced);
        query.setCondition(condition);

        return SemaFTServiceLocator.getService(IRecordingService.class, EServiceType.Local).getSimpleRecordingList(query);
    }

    private List<SimpleRecording> loadFailedRecordings() {
        Query<Recording> query = new Query<>(Recording.class, null);
        query.setResultFields(Arrays.asList(new Field(null, Recording.class, "id")));
        // Identical to loadUnsyncedRecordings except for the sync state it matches.
        ICondition<ERecordingSyncState> condition = SimpleCondition.equals(new Field<>(null, Recording.class, "synced"), ERecordingSyncState.SyncFailed);
        query.setCondition(condition);

        return SemaFTServiceLocator.getService(IRecordingService.class, EServiceType.Local).getSimpleRecordingList(query);
    }
}
