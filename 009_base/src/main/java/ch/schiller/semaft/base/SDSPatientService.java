/*
 * Merges the remote and local patient stores behind one IPatientService. Single lookups prefer the
 * remote result and fall back to local. Lists combine both stores without duplicates, updates and
 * deletes go to each store that holds the patient, and a patient ID is unique only if both stores
 * agree. The remote store is consulted only when isOnline() is true.
 */
package ch.schiller.semaft.base;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.exceptions.PersistenceException;

import java.util.ArrayList;
import java.util.List;

final class SDSPatientService extends AbstractSDSService<IPatientService> implements IPatientService {

    public SDSPatientService() {
        super(IPatientService.class);
    }

    @Override
    public Patient getPatientByUID(final String patientUID) {
        if (isOnline()) {
            final Patient patient = getService(EServiceType.Remote).getPatientByUID(patientUID);
            if (patient != null) {
                return patient;
            }
        }
        return getService(EServiceType.Local).getPatientByUID(patientUID);
    }

    @Override
    public Patient getPatientByPatientID(final String patientId) {
        if (isOnline()) {
            final Patient patient = getService(EServiceType.Remote).getPatientByPatientID(patientId);
            if (patient != null) {
                return patient;
            }
        }
        return getService(EServiceType.Local).getPatientByPatientID(patientId);
    }

    @Override
    public List<SimplePatient> getSimplePatientList(final Query<Patient> query) {
        // Remote entries are added first, so they win over equal local entries and come ahead of
        // them in the result.
        List<SimplePatient> patients = new ArrayList<>();

        if (isOnline()) {
            patients.addAll(getService(EServiceType.Remote).getSimplePatientList(query));
        }

        final List<SimplePatient> localPatients = new ArrayList<>(getService(EServiceType.Local).getSimplePatientList(query));
        // removeAll drops each local entry that equals a remote one. Example: remote [A, B] and
        // local [B, C] leave local [C], and the merged list is [A, B, C].
        localPatients.removeAll(patients);

        patients.addAll(localPatients);
        // A maxResults of 0 or less means no limit. With maxResults 2, the merged [A, B, C] is cut
        // to the subList view [A, B].
        if ((query.getMaxResults() > 0) && (patients.size() > query.getMaxResults())) {
            patients = patients.subList(0, query.getMaxResults());
        }

        return patients;
    }

    @Override
    public long getNumberOfObjects(final Query<Patient> query) {
        long retVal = getService(EServiceType.Local).getNumberOfObjects(query);

        if (isOnline()) {
            retVal += getService(EServiceType.Remote).getNumberOfObjects(query);
        }

        return retVal;
    }

    @Override
    public Patient storePatient(final Patient patient) {
        // Storing uses the no-argument getService, so the base class picks the target store here.
        return getService().storePatient(patient);
    }

    @Override
    public void updatePatient(final Patient patient) {
        // Both branches can run: a patient held in both stores is updated in each, and one held in
        // neither is left untouched without an error.
        if (isOnline() && (getService(EServiceType.Remote).getPatientByUID(patient.getId()) != null)) {
            getService(EServiceType.Remote).updatePatient(patient);
        }
        if (getService(EServiceType.Local).getPatientByUID(patient.getId()) != null) {
            getService(EServiceType.Local).updatePatient(patient);
        }
    }

    @Override
    public void deletePatient(final Patient patient) {
        // Tracks whether any store held the patient, so a delete that finds the patient nowhere
        // fails with a PersistenceException.
        boolean deleted = false;
        if (isOnline() && (getService(EServiceType.Remote).getPatientByUID(patient.getId()) != null)) {
            deleted = true;
            getService(EServiceType.Remote).deletePatient(patient);
        }

        if (getService(EServiceType.Local).getPatientByUID(patient.getId()) != null) {
            deleted = true;
            getService(EServiceType.Local).deletePatient(patient);
        }

        if (!deleted) {
            throw new PersistenceException("Patient doesn't exist");
        }
    }

    @Override
    public boolean isPatientIdUnique(final String patientId) {
        boolean unique = getService(EServiceType.Local).isPatientIdUnique(patientId);

        if (isOnline()) {
            // Both stores must agree: local true and remote false gives false.
            unique &= getService(EServiceType.Remote).isPatientIdUnique(patientId);
        }

        return unique;
    }
}
