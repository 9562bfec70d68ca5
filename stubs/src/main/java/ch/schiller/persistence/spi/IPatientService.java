package ch.schiller.persistence.spi;

import ch.schiller.commons.service.ISchillerService;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.persistence.spi.criteria.Query;

import java.util.List;

// Stand-in for the missing library type ch.schiller.persistence.spi.IPatientService, written from its callers.
public interface IPatientService extends ISchillerService
{
    Patient getPatientByUID(String patientUID);

    Patient getPatientByPatientID(String patientId);

    List<SimplePatient> getSimplePatientList(Query<Patient> query);

    long getNumberOfObjects(Query<Patient> query);

    Patient storePatient(Patient patient);

    void updatePatient(Patient patient);

    void deletePatient(Patient patient);

    boolean isPatientIdUnique(String patientId);
}
