/*
 * Every five minutes, on an SDS node with networking enabled, finds local recordings still in
 * SyncDelayed state whose start time lies more than one day back, and sets each one to NotSynced.
 * startup registers a single instance in ServiceLookup and hands checkLocalRecordings to the
 * shared TaskScheduler. Each run builds a fresh query with its own cutoff, fetches only the ids
 * and updates the sync state one recording at a time.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.spi.criteria.ComplexDateExpression;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.services.TaskScheduler;

import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Periodically marks recordings whose sync was delayed and which are older than a day as not synced.
 */
public final class CheckSyncDelayedRecordingService {
    /**
     * A calendar period, so the cutoff is the same wall-clock time on the previous day rather than
     * exactly 24 hours when a daylight-saving change falls in between.
     */
    private static final Period MAX_RECORDING_AGE = Period.ofDays(1);
    private static final int INITIAL_DELAY = 0;
    /**
     * Minutes, per the TimeUnit used in setupScheduler; with INITIAL_DELAY 0 the first check is
     * requested right away.
     */
    private static final int PERIOD = 5;

    CheckSyncDelayedRecordingService() {
    }

    public static void startup() {
        // The lookup guard keeps a second call from scheduling the check a second time.
        if (ServiceLookup.exists(CheckSyncDelayedRecordingService.class)) {
            return;
        }
        final CheckSyncDelayedRecordingService service = new CheckSyncDelayedRecordingService();
        ServiceLookup.add(service);
        service.setupScheduler();
    }

    private void setupScheduler() {
        final TaskScheduler scheduler = TaskScheduler.getInstance();
        scheduler.scheduleAtFixedRate(this::checkLocalRecordings, INITIAL_DELAY, PERIOD, TimeUnit.MINUTES);
    }

    /**
     * Package-private so it can be called directly; it returns without touching the database
     * unless the mode is SDS and the NETWORK bootstrap setting is true.
     */
    void checkLocalRecordings() {
        if (ESemaMode.getCurrent() != ESemaMode.SDS) {
            return;
        }
        if (!BootstrapSettingsProvider.NETWORK.get()) {
            return;
        }
        final DatabaseRecordingService service = ServiceLookup.lookup(DatabaseRecordingService.class);
        final List<SimpleRecording> recordings = service.getSimpleRecordingList(buildQuery());
        for (SimpleRecording recording : recordings) {
            service.markRecordingSyncState(recording.getId(), ERecordingSyncState.NotSynced);
        }
    }

    private Query<Recording> buildQuery() {
        final Query<Recording> query = new Query<>(Recording.class, null);
        query.setResultFields(Arrays.asList(new Field(null, Recording.class, "id")));
        // The cutoff is computed per call: a run at 10:05 matches SyncDelayed recordings that
        // started before 10:05 the previous day, so one that started at 09:00 yesterday is marked
        // NotSynced.
        query.setCondition(ConditionGroup.and(
                SimpleCondition.equals(new Field(null, Recording.class, "synced"), ERecordingSyncState.SyncDelayed),
                SimpleCondition.lessThan(new Field(null, Recording.class, "startTime"), new ComplexDateExpression(ZonedDateTime.now().minus(MAX_RECORDING_AGE)))));
        return query;
    }
}
