package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.spi.IWorkItemService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.exceptions.PersistenceException;

import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService, written from its callers:
// the work items (recording orders by job id) of the local database.
public class DatabaseWorkItemService implements IWorkItemService
{
    public EServiceType getServiceType()
    {
        return EServiceType.Local;
    }

    protected EntityManagerFactory getEntityManagerFactory()
    {
        return JpaSupport.localFactory();
    }

    private WorkItem merge(final WorkItem workItem)
    {
        return JpaSupport.write(getEntityManagerFactory(), em ->
        {
            JpaSupport.ensureStored(em, workItem.getVisit());
            if (workItem.getJobId() == null)
            {
                // A new order gets the next job id.
                final Long max = JpaSupport.single(em, "SELECT MAX(w.jobId) FROM WorkItem w", Long.class);
                workItem.setJobId(max == null ? 1L : max + 1);
            }
            if (workItem.getId() == null)
            {
                final WorkItem existing = JpaSupport.single(em, "SELECT w FROM WorkItem w WHERE w.jobId = ?1", WorkItem.class, workItem.getJobId());
                workItem.setId(existing == null ? UUID.randomUUID().toString() : existing.getId());
            }
            return em.merge(workItem);
        });
    }

    @Override
    public WorkItem storeWorkItem(final WorkItem workItem)
    {
        return merge(workItem);
    }

    /**
     * Stores a work item received from elsewhere with its visit and patient; a work item of the
     * same job id is replaced.
     */
    public WorkItem storeWorkItemFull(final WorkItem workItem)
    {
        final WorkItem existing = getWorkItemByJobId(workItem.getJobId());
        workItem.setId(existing == null ? UUID.randomUUID().toString() : existing.getId());
        return merge(workItem);
    }

    @Override
    public void updateWorkItem(final WorkItem workItem)
    {
        if (workItem.getId() == null && getWorkItemByJobId(workItem.getJobId()) == null)
        {
            throw new PersistenceException("Work item to update not found");
        }
        merge(workItem);
    }

    @Override
    public void updateWorkItemState(final String deviceId, final Long jobId, final EWorkItemState state)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            final WorkItem workItem = JpaSupport.single(em, "SELECT w FROM WorkItem w WHERE w.jobId = ?1", WorkItem.class, jobId);
            if (workItem == null)
            {
                throw new PersistenceException("Work item with job id " + jobId + " not found");
            }
            workItem.setState(state);
            workItem.setAcquiringDeviceId(deviceId);
        });
    }

    @Override
    public WorkItem getWorkItemByJobId(final Long jobId)
    {
        return jobId == null ? null : JpaSupport.read(getEntityManagerFactory(),
                               em -> JpaSupport.single(em, "SELECT w FROM WorkItem w WHERE w.jobId = ?1", WorkItem.class, jobId));
    }

    @Override
    public List<WorkItem> getWorkItemList(final Query<WorkItem> query)
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> JpaSupport.list(em, query));
    }

    /** The work items in the state for the device (or for any device), oldest first, at most max of them. */
    public List<WorkItem> getAllWorkItems(final String deviceId, final EWorkItemState state, final int max)
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> em
            .createQuery("SELECT w FROM WorkItem w WHERE w.state = ?1 AND (w.deviceId = ?2 OR w.deviceId IS NULL) ORDER BY w.startTime",
                         WorkItem.class)
            .setParameter(1, state).setParameter(2, deviceId).setMaxResults(max).getResultList());
    }

    public void deleteWorkItem(final WorkItem workItem)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            final WorkItem stored = workItem.getId() != null ? em.find(WorkItem.class, workItem.getId())
                : JpaSupport.single(em, "SELECT w FROM WorkItem w WHERE w.jobId = ?1", WorkItem.class, workItem.getJobId());
            if (stored != null)
            {
                em.remove(stored);
            }
        });
    }
}
