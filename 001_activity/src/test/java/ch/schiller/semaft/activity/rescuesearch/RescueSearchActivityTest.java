/*
 * Checks the rescue search on a station where no ObservableServerConnectionState is registered.
 * After one rescue recording and one recording of another patient are stored, firing Search must
 * list the rescue recording and nothing but rescue recordings. With no row selected, the unlock
 * action must be disabled.
 */
package ch.schiller.semaft.activity.rescuesearch;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.semaft.activity.recordingsearch.UnlockRecordingAction;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.EnumSet;
import java.util.UUID;

import javafx.scene.control.Button;

import org.junit.jupiter.api.Test;

/** The rescue search of a stand-alone station, which has no server connection state. */
class RescueSearchActivityTest {

    @Test
    void standAloneStationFindsTodaysRescueRecordings() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.of(EOption.RescueSearchAndCardBin), EPrivilege.UnlockRecording);
        // The stand-alone case depends on this lookup returning null; otherwise the test would not
        // cover a station without connection state.
        assertNull(ServiceLookup.lookup(ObservableServerConnectionState.class));
        Recording rescue = ActivityTestSupport.storeRecording("RESC-" + UUID.randomUUID(), "Retter", ERecordingType.Rescue);
        // A second recording stored with the two-argument helper; the allMatch check below shows
        // that no non-rescue recording is listed.
        ActivityTestSupport.storeRecording("REST-" + UUID.randomUUID(), "Ruhig");
        RescueSearchModel model = new RescueSearchModel();
        RescueSearchActivity activity = new RescueSearchActivity();
        ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());

        onFx(() -> {
            ((Button) activity.getCurrentView().getNode().lookup("#SearchButton")).fire();
            return null;
        });
        // Other tests' rescue recordings may also be listed, so the stored one is awaited by its
        // id.
        await(() -> model.getRecordings().stream().anyMatch(r -> rescue.getId().equals(r.getId())));
        assertTrue(onFx(() -> model.getRecordings().stream().allMatch(r -> r.getRecordingType() == ERecordingType.Rescue)));

        // unlocking follows the selection: nothing selected, nothing to unlock
        ActivityAction unlock = onFx(() -> activity.getActivityActions().stream()
            .filter(a -> UnlockRecordingAction.KEY.equals(a.getKey())).findFirst().get());
        // UnlockRecording is granted and nothing has been selected yet, so the action is disabled.
        assertTrue(onFx(unlock::isDisabled));
    }
}
