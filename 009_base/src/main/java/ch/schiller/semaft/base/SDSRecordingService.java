/*
 * Presents the remote and local recording stores as one IRecordingService. Reads prefer the remote
 * copy and fall back to local. Changes to an existing recording go remote only when the remote
 * store already has it, and otherwise go local. Lists merge both sources with remote entries
 * first. Reassignment picks the store by where the target visit lives, which is checked through
 * the remote IVisitService. New recordings go through the base class's no-argument getService.
 */
package ch.schiller.semaft.base;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.Query;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SDSRecordingService extends AbstractSDSService<IRecordingService> implements IRecordingService {

    public SDSRecordingService() {
        super(IRecordingService.class);
    }

    @Override
    public void storeRecording(final Recording recording, final RecordingData recordingData) throws IOException {
        getService().storeRecording(recording, recordingData);
    }

    @Override
    public void updateRecording(final Recording recording, final Interpretation interpretation, final RecordingData recordingData) throws IOException {
        // A recording unknown to the server is updated locally even when online, so its data stays
        // in the store that holds it.
        if (isOnline() && (getService(EServiceType.Remote).getRecording(recording.getId()) != null)) {
            getService(EServiceType.Remote).updateRecording(recording, interpretation, recordingData);
        } else {
            getService(EServiceType.Local).updateRecording(recording, interpretation, recordingData);
        }
    }

    @Override
    public void reassignRecording(final String reassignRecordingUUID, final String targetVisitUUID, final Long targetWorkitemJobId) {
        // The target visit, not the recording, picks the store: if the remote visit service knows
        // the visit, the reassignment runs remotely.
        if (isOnline() && (ServiceLookup.<IVisitService> lookupService(IVisitService.class, EServiceType.Remote).getVisitByUID(targetVisitUUID) != null)) {
            getService(EServiceType.Remote).reassignRecording(reassignRecordingUUID, targetVisitUUID, targetWorkitemJobId);
        } else {
            getService(EServiceType.Local).reassignRecording(reassignRecordingUUID, targetVisitUUID, targetWorkitemJobId);
        }
    }

    @Override
    public void deleteRecording(final Recording recording) {
        if (isOnline() && (getService(EServiceType.Remote).getRecording(recording.getId()) != null)) {
            getService(EServiceType.Remote).deleteRecording(recording);
        } else {
            getService(EServiceType.Local).deleteRecording(recording);
        }
    }

    public List<Recording> getRecordingList(final Query<Recording> query) {
        // Full recording lists are not offered here; every call throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SimpleRecording> getSimpleRecordingList(final Query<Recording> query) {
        // Remote results go in first so they take precedence over equal local entries.
        List<SimpleRecording> recordings = new ArrayList<>();

        if (isOnline()) {
            recordings.addAll(getService(EServiceType.Remote).getSimpleRecordingList(query));
        }

        // The "synced" field is added only after the remote call, so only the local query asks for
        // it. The caller's result fields are restored afterwards.
        final List<Field<?>> originalFields = new ArrayList<>(query.getResultFields());
        List<Field<?>> localFields = new ArrayList<>(query.getResultFields());
        localFields.add(new Field<String>(null, Recording.class, "synced"));
        query.setResultFields(Collections.unmodifiableList(localFields));

        final List<SimpleRecording> localRecordings;
        try {
            localRecordings = new ArrayList<>(getService(EServiceType.Local).getSimpleRecordingList(query));
        } finally {
            // Runs in finally so the caller's query gets its original result fields back even when
            // the local call throws.
            query.setResultFields(Collections.unmodifiableList(originalFields));
        }
        // Local entries equal to a remote one are removed. Example: remote [R1, R2] and local [R2,
        // R3] merge to [R1, R2, R3].
        localRecordings.removeAll(recordings);

        recordings.addAll(localRecordings);

        // A maxResults that is not positive means no cap. With maxResults 2, [R1, R2, R3] is
        // trimmed to the subList view [R1, R2].
        if ((query.getMaxResults() > 0) && (recordings.size() > query.getMaxResults())) {
            recordings = recordings.subList(0, query.getMaxResults());
        }

        return recordings;
    }

    @Override
    public long getNumberOfObjects(final Query<Recording> query) {
        long retVal = getService(EServiceType.Local).getNumberOfObjects(query);

        if (isOnline()) {
            retVal += getService(EServiceType.Remote).getNumberOfObjects(query);
        }

        return retVal;
    }

    @Override
    public Recording getRecording(final String recordingUID) {
        if (isOnline()) {
            // A null remote answer falls back to the local store, so recordings kept only locally
            // are still returned.
            final Recording recording = getService(EServiceType.Remote).getRecording(recordingUID);
            if (recording != null) {
                return recording;
            }
        }
        return getService(EServiceType.Local).getRecording(recordingUID);
    }

    @Override
    public void markRecordingAsRead(final String recordingUID) {
        // Marking as read and rejecting follow the same rule as updates: the remote store is used
        // only if it already holds the recording.
        if (isOnline() && (getService(EServiceType.Remote).getRecording(recordingUID) != null)) {
            getService(EServiceType.Remote).markRecordingAsRead(recordingUID);
        } else {
            getService(EServiceType.Local).markRecordingAsRead(recordingUID);
        }
    }

    @Override
    public void rejectRecording(final String recordingUID, final ResponsiblePerson rejector) {
        if (isOnline() && (getService(EServiceType.Remote).getRecording(recordingUID) != null)) {
            getService(EServiceType.Remote).rejectRecording(recordingUID, rejector);
        } else {
            getService(EServiceType.Local).rejectRecording(recordingUID, rejector);
        }
    }
}
