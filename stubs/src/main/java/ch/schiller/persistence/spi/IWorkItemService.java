package ch.schiller.persistence.spi;

import ch.schiller.commons.service.ISchillerService;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.spi.criteria.Query;

import java.util.List;

// Stand-in for the missing library type ch.schiller.persistence.spi.IWorkItemService, written from its callers.
public interface IWorkItemService extends ISchillerService
{
    WorkItem storeWorkItem(WorkItem workItem);

    void updateWorkItem(WorkItem workItem);

    /** Sets the state of the job's work item and the device that now handles it. */
    void updateWorkItemState(String deviceId, Long jobId, EWorkItemState state);

    WorkItem getWorkItemByJobId(Long jobId);

    List<WorkItem> getWorkItemList(Query<WorkItem> query);
}
