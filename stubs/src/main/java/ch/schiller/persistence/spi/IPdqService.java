package ch.schiller.persistence.spi;

import ch.schiller.commons.service.ISchillerService;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;

// Stand-in for the missing library type ch.schiller.persistence.spi.IPdqService, written from its callers:
// patient demographics query, a patient looked up by its patient id or a visit by its visit id.
public interface IPdqService extends ISchillerService
{
    Patient executePDQByPatientID(String patientId);

    Visit executePDQByVisitID(String visitId);
}
