/*
 * Runs PatientVisitLoader.loadPatientWithVisits in the background for a chosen patient.
 * loadPatient stores the SimplePatient and restarts the Service, so createTask reads its id at
 * that moment and any earlier run is cancelled.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/** Loads a full Patient entity with all visits. */
public final class PatientEntityLoaderService extends Service<Patient> {

    private SimplePatient patient;

    public void loadPatient(final SimplePatient patient) {
        this.patient = patient;
        restart();
    }

    @Override
    protected Task<Patient> createTask() {
        return new TaskImpl(patient.getId());
    }

    private static class TaskImpl extends Task<Patient> {

        private final String uuid;

        public TaskImpl(final String patientUuid) {
            this.uuid = patientUuid;
        }

        @Override
        protected Patient call() throws Exception {
            return PatientVisitLoader.loadPatientWithVisits(uuid);
        }
    }
}
