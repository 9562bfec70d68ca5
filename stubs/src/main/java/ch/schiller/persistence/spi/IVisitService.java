package ch.schiller.persistence.spi;

import ch.schiller.commons.service.ISchillerService;
import ch.schiller.ecg.pdms.model.Visit;

import java.util.List;

// Stand-in for the missing library type ch.schiller.persistence.spi.IVisitService, written from its callers.
public interface IVisitService extends ISchillerService
{
    Visit storeVisit(Visit visit);

    void updateVisit(Visit visit);

    Visit getVisitByUID(String visitUID);

    Visit getVisitByVisitId(String visitId);

    List<Visit> getVisitsByPatientUID(String patientUID);

    boolean isVisitIdUnique(String visitId);
}
