/*
 * Deletes one recording from the local database and then prunes its visit and patient once nothing
 * refers to them. clearLocalRecordingTree stores the recording and restarts the JavaFX Service;
 * createTask hands only its id to a task, which reloads the recording locally, deletes it, deletes
 * the visit if it has no recordings and no work items, then deletes the patient if no visits
 * remain. Any failure is logged and the recording's sync state is set to SyncFailed.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.persistence.spi.IWorkItemService;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clears a whole local recording tree from the local database. This whole tree gets deleted:<br />
 * <li>Recording</li>
 * <li>Visit, if no recordings and no work items are left to this visit</li>
 * <li>Patient, if no visits are left to this patient</li>
 */
public final class LocalCleanupService extends Service<Void> {

    private Recording recording;

    public void clearLocalRecordingTree(final Recording recording) {
        // restart cancels any task still running and starts a new one for this recording.
        this.recording = recording;
        restart();
    }

    @Override
    protected Task<Void> createTask() {
        // Only the id is passed, so the task works on a freshly loaded local copy rather than on
        // the caller's object.
        return new LocalCleanupTask(recording.getId());
    }

    public static class LocalCleanupTask extends Task<Void> {
        private static final Logger LOG = LoggerFactory.getLogger(LocalCleanupTask.class);

        private final String recordingUUID;

        public LocalCleanupTask(final String recordingUUID) {
            this.recordingUUID = recordingUUID;
        }

        @Override
        protected Void call() throws Exception {
            clearLocalRecordingTree();
            return null;
        }

        void clearLocalRecordingTree() {
            final Recording rec = SemaFTServiceLocator.getService(IRecordingService.class, EServiceType.Local).getRecording(recordingUUID);
            // A recording no longer present locally ends the task quietly.
            if (rec == null) {
                return;
            }

            // Visit and patient are taken before the delete, since the recording is the route to
            // them.
            final Visit visit = rec.getVisit();
            final Patient patient = visit.getPatient();
            try {
                SemaFTServiceLocator.getService(IRecordingService.class, EServiceType.Local).deleteRecording(rec);
                // Order matters: the visit is checked after the recording delete and the patient
                // after the visit delete, so each check sees the removal just made. A patient
                // whose visit is kept still has that visit and therefore stays.
                if (!isVisitReferenced(visit.getId())) {
                    SemaFTServiceLocator.getService(DatabaseVisitService.class, EServiceType.Local).deleteVisit(visit);
                }
                if (!isPatientReferenced(patient.getId())) {
                    SemaFTServiceLocator.getService(IPatientService.class, EServiceType.Local).deletePatient(patient);
                }
            } catch (Exception e) {
                LOG.error("Error while removing local recording with UUID " + rec.getId(), e);
                SemaFTServiceLocator.getService(DatabaseRecordingService.class, EServiceType.Local).markRecordingSyncState(rec.getId(), ERecordingSyncState.SyncFailed);
            }
        }

        private boolean isVisitReferenced(final String visitUUID) {
            // Reloaded from the local service so the recording just deleted no longer counts.
            final Visit reloadedVisit = SemaFTServiceLocator.getService(IVisitService.class, EServiceType.Local).getVisitByUID(visitUUID);
            if (!reloadedVisit.getRecordings().isEmpty()) {
                return true;
            }

            // Work items pointing at the visit also keep it, even when no recordings are left.
            final Query<WorkItem> query = new Query<>(WorkItem.class, null);
            final ICondition condition = SimpleCondition.equals(new Field("visit", Visit.class, "id"), visitUUID);
            query.setCondition(condition);
            return !SemaFTServiceLocator.getService(IWorkItemService.class, EServiceType.Local).getWorkItemList(query).isEmpty();
        }

        private boolean isPatientReferenced(final String patientUUID) {
            final Patient reloadedPatient = SemaFTServiceLocator.getService(IPatientService.class, EServiceType.Local).getPatientByUID(patientUUID);
            return !reloadedPatient.getVisits().isEmpty();
        }
    }
}
