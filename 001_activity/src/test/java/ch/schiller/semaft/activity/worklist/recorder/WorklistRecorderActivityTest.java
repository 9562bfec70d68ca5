/*
 * Checks that the worklist recorder on a networked station with no reachable server still lists
 * work items from the local database, while its fetch action is disabled. It stores a recording
 * and a work item for a unique patient, turns the NETWORK bootstrap setting on and registers an
 * ObservableServerConnectionState in ServiceLookup. Only then does it create the model and
 * activity and drive the search fields on the FX thread. The finally block removes the state and
 * sets NETWORK back to false, so later tests in the same JVM see a standalone station again.
 */
package ch.schiller.semaft.activity.worklist.recorder;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.EnumSet;
import java.util.UUID;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/** The worklist of a networked station whose server is out of reach lists the local work items. */
class WorklistRecorderActivityTest {

    @Test
    void localWorkItemsAreListedWhileTheServerIsAway() throws Exception {
        ActivityTestSupport.startStation();
        // The licence grants only the worklist option, and the user gets the recording privilege.
        ActivityTestSupport.grant(EnumSet.of(EOption.Worklist), EPrivilege.DoRecording);
        String patientId = "WL-" + UUID.randomUUID();
        Recording recording = ActivityTestSupport.storeRecording(patientId, "Liste");
        WorkItem item = new WorkItem();
        // The item gets an explicit random id and is tied to the stored recording's visit; the
        // search by patient id finds it through that visit.
        item.setId(UUID.randomUUID().toString());
        item.setRecordingType(ERecordingType.RestingECG);
        item.setVisit(recording.getVisit());
        new DatabaseWorkItemService().storeWorkItem(item);
        // the worklist is offered with network on only, where the program registers the server state
        ObservableServerConnectionState state = new ObservableServerConnectionState();
        // The setting and the registered, refreshed state must both be in place before the model
        // and activity are created below.
        BootstrapSettingsProvider.NETWORK.set(Boolean.TRUE);
        ServiceLookup.add(state);
        try {
            state.refresh();
            WorklistRecorderModel model = new WorklistRecorderModel();
            WorklistRecorderActivity activity = new WorklistRecorderActivity();
            ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());
            onFx(() -> {
                ((TextField) activity.getCurrentView().getNode().lookup("#PatientIdTextField")).setText(patientId);
                ((Button) activity.getCurrentView().getNode().lookup("#SearchButton")).fire();
                return null;
            });
            // Matching on the visit id rather than on the list size lets other local work items be
            // listed too.
            await(() -> model.getWorkitems().stream().anyMatch(w -> w.getVisit().getId().equals(recording.getVisit().getId())));
            // nothing can be fetched from a server out of reach
            ActivityAction fetch = onFx(() -> activity.getActivityActions().stream()
                .filter(a -> a instanceof FetchWorklistAction).findFirst().get());
            assertTrue(onFx(fetch::isDisabled));
        } finally {
            // Runs even when an assertion fails, undoing both global changes.
            ServiceLookup.remove(state);
            BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        }
    }
}
