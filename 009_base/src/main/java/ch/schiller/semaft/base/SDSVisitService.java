/*
 * Combines the remote and local visit stores behind IVisitService. Lookups try the remote store
 * first when online and fall back to local, and updates go remote only for visits the server
 * already has. Per-patient lists merge both sources without duplicates, and a visit ID counts as
 * unique only if every store consulted agrees.
 */
package ch.schiller.semaft.base;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IVisitService;

import java.util.ArrayList;
import java.util.List;

final class SDSVisitService extends AbstractSDSService<IVisitService> implements IVisitService {

    public SDSVisitService() {
        super(IVisitService.class);
    }

    @Override
    public Visit storeVisit(final Visit visit) {
        return getService().storeVisit(visit);
    }

    @Override
    public void updateVisit(final Visit visit) {
        // A visit the server does not know is updated locally, even while online.
        if (isOnline() && (getService(EServiceType.Remote).getVisitByUID(visit.getId()) != null)) {
            getService(EServiceType.Remote).updateVisit(visit);
        } else {
            getService(EServiceType.Local).updateVisit(visit);
        }
    }

    @Override
    public Visit getVisitByUID(final String visitUID) {
        if (isOnline()) {
            final Visit visit = getService(EServiceType.Remote).getVisitByUID(visitUID);
            if (visit != null) {
                return visit;
            }
        }
        return getService(EServiceType.Local).getVisitByUID(visitUID);
    }

    @Override
    public Visit getVisitByVisitId(final String visitID) {
        if (isOnline()) {
            final Visit visit = getService(EServiceType.Remote).getVisitByVisitId(visitID);
            if (visit != null) {
                return visit;
            }
        }
        return getService(EServiceType.Local).getVisitByVisitId(visitID);
    }

    @Override
    public List<Visit> getVisitsByPatientUID(final String patientUUID) {
        // Remote visits come first and win, and local visits equal to one of them are dropped, so
        // remote [V1, V2] and local [V2, V3] give [V1, V2, V3]. Unlike the patient list, no
        // maximum is applied.
        List<Visit> visits = new ArrayList<>();

        if (isOnline()) {
            visits.addAll(getService(EServiceType.Remote).getVisitsByPatientUID(patientUUID));
        }

        final List<Visit> localVisits = new ArrayList<>(getService(EServiceType.Local).getVisitsByPatientUID(patientUUID));
        localVisits.removeAll(visits);

        visits.addAll(localVisits);

        return visits;
    }

    @Override
    public boolean isVisitIdUnique(final String visitID) {
        boolean unique = getService(EServiceType.Local).isVisitIdUnique(visitID);

        if (isOnline()) {
            // A local true and a remote false yields false.
            unique &= getService(EServiceType.Remote).isVisitIdUnique(visitID);
        }

        return unique;
    }

}
