/*
 * Runs a work-item query by looking up the IWorkItemService for the given service type and
 * returning that service's work-item list for the query.
 */
package ch.schiller.semaft.activity.worklist.search;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.spi.IWorkItemService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.ui.search.QuerySearchTask;

import java.util.Collection;

public final class WorklistSearchTask extends QuerySearchTask<WorkItem, WorkItem> {

    private final EServiceType serviceType;

    public WorklistSearchTask(Query<WorkItem> query, EServiceType serviceType) {
        super(query);
        this.serviceType = serviceType;
    }

    /**
     * The service is looked up on each call rather than stored, so the service type given at
     * construction picks the implementation.
     */
    protected Collection<WorkItem> getData(Query<WorkItem> query) {
        return SemaFTServiceLocator.getService(IWorkItemService.class, serviceType).getWorkItemList(query);
    }

}
