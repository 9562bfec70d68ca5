/*
 * Synchronizes the device's work items between the server service and the local database, then
 * returns the open ones. It is a restartable JavaFX Service, and each run gets a fresh task. The
 * sync runs three passes in order. First, locally cancelled items are pushed to the server and
 * dropped locally. Next, the server's ToRecord items are stored in the database, keeping any local
 * state. Last, local ToRecord items the server no longer lists are deleted. The result is read
 * back from the database. Outside SDS mode or without NETWORK, the task fails.
 */
package ch.schiller.semaft.activity.worklist.recorder;

import static ch.schiller.commons.lookup.ServiceLookup.lookup;
import static ch.schiller.ecg.pdms.model.EWorkItemState.Canceled;
import static ch.schiller.ecg.pdms.model.EWorkItemState.Recording;
import static ch.schiller.ecg.pdms.model.EWorkItemState.ToRecord;
import static ch.schiller.semaft.base.BootstrapSettingsProvider.DEVICE_ID;
import static ch.schiller.semaft.base.ESemaMode.SDS;
import static ch.schiller.semaft.base.ESemaMode.getCurrent;

import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.persistence.semaserver.SemaServerWorkItemService;
import ch.schiller.semaft.base.BootstrapSettingsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public final class FetchWorkitemService extends Service<List<WorkItem>> {
    /**
     * Passed as the limit argument to every getAllWorkItems query in the task.
     */
    public static final int MAX_WORKITEMS = 1000;

    @Override
    protected Task<List<WorkItem>> createTask() {
        return new FetchWorkitemTask();
    }

    private static final class FetchWorkitemTask extends Task<List<WorkItem>> {
        @Override
        protected List<WorkItem> call() throws Exception {
            // The else branch throws IllegalStateException, which fails the task and triggers the
            // owner's onFailed handler.
            if (getCurrent() == SDS && BootstrapSettingsProvider.NETWORK.get()) {
                final SemaServerWorkItemService remoteService = lookup(SemaServerWorkItemService.class);
                final DatabaseWorkItemService localService = lookup(DatabaseWorkItemService.class);
                // get all cancelled workitems, sets remote state and remove local
                for (WorkItem cancelledWorkitem : localService.getAllWorkItems(DEVICE_ID.get(), Canceled,
                                                                               MAX_WORKITEMS)) {
                    final WorkItem remoteWorkitem = remoteService.getWorkItemByJobId(cancelledWorkitem.getJobId());
                    // The server is told only when it still has the job as ToRecord. A missing job
                    // or one in another state is left alone remotely.
                    if (remoteWorkitem != null && remoteWorkitem.getState() == ToRecord) {
                        remoteService.updateWorkItemState(DEVICE_ID.get(), cancelledWorkitem.getJobId(), Canceled);
                    }
                    // Deleted locally in every case, so a cancelled item is pushed at most once.
                    localService.deleteWorkItem(cancelledWorkitem);
                }
                // collect all open workitems on remote service by job id
                final Map<Long, WorkItem> remoteMap = new HashMap<>();
                remoteService.getAllWorkItems(DEVICE_ID.get(), ToRecord, MAX_WORKITEMS)
                        .forEach(workitem -> remoteMap.put(workitem.getJobId(), workitem));

                // store remote workitems into database, keeping the local state
                for (WorkItem remoteWorkitem : remoteMap.values()) {
                    final WorkItem localWorkitem = localService.getWorkItemByJobId(remoteWorkitem.getJobId());
                    if (localWorkitem != null) {
                        // Keeps local progress. For example, an item recording locally stays
                        // Recording after the server's ToRecord copy is stored.
                        remoteWorkitem.setState(localWorkitem.getState());
                    }
                    localService.storeWorkItemFull(remoteWorkitem);
                }
                // get all active jobs and remove local if not part of remote
                for (WorkItem localWorkitem : localService.getAllWorkItems(DEVICE_ID.get(), ToRecord, MAX_WORKITEMS)) {
                    final WorkItem remoteWorkitem = remoteMap.get(localWorkitem.getJobId());
                    // if job is not part of remote anymore, remove from local
                    if (remoteWorkitem == null) {
                        localService.deleteWorkItem(localWorkitem);
                    }
                }

                // ToRecord items come first, then Recording items, so the list can hold up to
                // twice MAX_WORKITEMS entries.
                final List<WorkItem> workitems = new ArrayList<>(localService.getAllWorkItems(DEVICE_ID.get(),
                                                                                              ToRecord,
                                                                                              MAX_WORKITEMS));
                workitems.addAll(localService.getAllWorkItems(DEVICE_ID.get(), Recording, MAX_WORKITEMS));
                return workitems;
            } else {
                throw new IllegalStateException("Fetching workitems is only possible for SDS with active NETWORK");
            }
        }

    }
}
