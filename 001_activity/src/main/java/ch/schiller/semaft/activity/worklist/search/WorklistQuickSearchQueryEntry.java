/*
 * Configures the worklist quick search over work items. It matches on patient ID, visit ID, last
 * name, first name and birth date, reached through each item's visit and patient. It caps the
 * query with a limit read when the query is built, and runs the query as a WorklistSearchTask
 * against the chosen service type.
 */
package ch.schiller.semaft.activity.worklist.search;

import ch.schiller.commons.I18N;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.semaft.activity.QuickSearchQueryEntry;
import ch.schiller.semaft.settings.search.EWorklistActivitySearchs;
import ch.schiller.ui.search.SearchResult;

import java.util.function.Supplier;

import javafx.concurrent.Task;

/**
 * {@link QuickSearchQueryEntry} defining a search query for the {@code WorkItem} entity
 * object.
 */
public final class WorklistQuickSearchQueryEntry extends QuickSearchQueryEntry<WorkItem, WorkItem> {

    private final EServiceType serviceType;
    private final Supplier<Integer> maxResults;

    /**
     * @param serviceType  The {@link EServiceType} to use.
     * @param maxResults   A supplier for the max number of the results that should be
     *                     found.
     */
    public WorklistQuickSearchQueryEntry(EServiceType serviceType, Supplier<Integer> maxResults) {
        // Each Field names a path from WorkItem, the entity class at that path and the property to
        // match; the patient fields go through visit.patient and the visit ID goes through visit.
        super(EWorklistActivitySearchs.QuickSearch, WorkItem.class, new Field("visit.patient", Patient.class, "patientId"),
              new Field("visit", Visit.class, "visitId"),
              new Field("visit.patient", Patient.class, "lastname"),
              new Field("visit.patient", Patient.class, "firstname"),
              new Field("visit.patient", Patient.class, "birthdate"),
              I18N.translate(WorklistQuickSearchQueryEntry.class, "WorklistQuickSearchQueryEntry.Quicksearch.Description.Text"));

        this.serviceType = serviceType;
        this.maxResults = maxResults;
    }

    @Override
    public Task<SearchResult<WorkItem>> createSearchTask() {
        // buildQuery runs anew for each task, so every task gets its own query carrying the limit
        // that is current at that moment.
        return new WorklistSearchTask(buildQuery(), serviceType);
    }

    @Override
    public Query<WorkItem> buildQuery() {
        Query<WorkItem> query = super.buildQuery();
        // The supplier is read on every build rather than at construction, so a changed limit
        // applies to the next search without recreating this entry.
        query.setMaxResults(maxResults.get().intValue());
        return query;
    }
}
