/*
 * Moves the work item for a job between ToRecord and Recording. The change is applied on the
 * server when it is reachable with a valid version, and always in the local store. Each store
 * changes the state only when the work item exists and is in the expected old state, so repeating
 * a call has no further effect. A failure is logged for that store only and is not passed to the
 * caller.
 */
package ch.schiller.semaft.recording.acquire;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.spi.IWorkItemService;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaserver.util.ServerConnectionUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WorkItemStateSupport {
  private static final Logger LOG = LoggerFactory.getLogger(WorkItemStateSupport.class);

  public void switchToStateRecording(final Long jobId) {
    changeState(jobId, EWorkItemState.ToRecord, EWorkItemState.Recording);
  }

  public void switchToStateToRecord(final Long jobId, final ERecordingSyncState syncState) {
    // A SyncDelayed recording leaves the work item in Recording.
    if (syncState != ERecordingSyncState.SyncDelayed) {
      changeState(jobId, EWorkItemState.Recording, EWorkItemState.ToRecord);
    }
  }

  private void changeState(final Long jobId, final EWorkItemState oldState, final EWorkItemState newState) {
    // A null job id means there is no work item, so both stores are skipped.
    if (jobId == null) {
      return;
    }
    // Remote first, then local; a remote error is caught in the inner method, so the local update
    // still runs.
    if (ServerConnectionUtil.isServerReachableAndVersionValid()) {
      changeState(EServiceType.Remote, jobId, oldState, newState);
    }
    changeState(EServiceType.Local, jobId, oldState, newState);
  }

  private void changeState(final EServiceType serviceType, final Long jobId, final EWorkItemState oldState, final EWorkItemState newState) {
    try {
      final IWorkItemService service = SemaFTServiceLocator.getService(IWorkItemService.class, serviceType);
      final WorkItem workitem = service.getWorkItemByJobId(jobId);
      // A missing work item or one in another state is left unchanged.
      if (workitem != null && workitem.getState() == oldState) {
        service.updateWorkItemState(BootstrapSettingsProvider.DEVICE_ID.get(), jobId, newState);
      }
    } catch (final Exception ex) {
      LOG.error("Failed to update {} workitem state for job ID: {}", serviceType.name().toLowerCase(), jobId, ex);
    }
  }
}
