/*
 * Runs patient-demographics queries by patient ID or visit ID against the remote IPdqService when
 * online. It falls back to the local one when the client is offline or the remote call returns
 * null.
 */
package ch.schiller.semaft.base;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IPdqService;

public final class SDSPdqService extends AbstractSDSService<IPdqService> implements IPdqService {

    /**
     * Constructor
     */
    public SDSPdqService() {
        super(IPdqService.class);
    }

    @Override
    public Patient executePDQByPatientID(final String patientId) {
        if (isOnline()) {
            // A null remote answer is not final; the local store is asked next, so locally stored
            // patients are still found.
            final Patient patient = getService(EServiceType.Remote).executePDQByPatientID(patientId);
            if (patient != null) {
                return patient;
            }
        }

        return getService(EServiceType.Local).executePDQByPatientID(patientId);
    }

    @Override
    public Visit executePDQByVisitID(final String visitId) {
        if (isOnline()) {
            final Visit visit = getService(EServiceType.Remote).executePDQByVisitID(visitId);
            if (visit != null) {
                return visit;
            }
        }

        return getService(EServiceType.Local).executePDQByVisitID(visitId);
    }
}
