/*
 * Chooses a visit from a collection: the first one under VisitComparatorDesc, or a new visit
 * flagged SemaClient when the collection is empty.
 */
package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.pdms.model.EDataSourceFlag;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.utils.DomainModelHelpers;

import java.util.Collection;

final class VisitHelper {

    protected static Visit getNewestVisit(Collection<Visit> visits) {
        // orElse evaluates createNewVisit on every call, even when a visit is found.
        return visits.stream()
                .sorted(new DomainModelHelpers.VisitComparatorDesc())
                .findFirst()
                .orElse(createNewVisit());
    }

    protected static Visit createNewVisit() {
        Visit newVisit = new Visit();
        newVisit.setDataSourceFlag(EDataSourceFlag.SemaClient.intValue());
        return newVisit;
    }

    private VisitHelper(){}
}
