/*
 * Stores a recording for a unique patient id and enters the inbox search with the InboxSearch
 * option granted. It presses Search and waits until the model's recording list holds a recording
 * with the stored id.
 */
package ch.schiller.semaft.activity.inbox;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.semaft.activity.ActivityTestSupport;

import java.util.EnumSet;
import java.util.UUID;

import javafx.scene.control.Button;

import org.junit.jupiter.api.Test;

/** The inbox of a stand-alone station (no server connection state) lists today's recordings. */
class InboxSearchActivityTest {

    @Test
    void standAloneInboxListsTodaysRecordings() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.of(EOption.InboxSearch));
        Recording recording = ActivityTestSupport.storeRecording("INB-" + UUID.randomUUID(), "Eingang");
        InboxSearchModel model = new InboxSearchModel();
        InboxSearchActivity activity = new InboxSearchActivity();
        ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());

        onFx(() -> {
            ((Button) activity.getCurrentView().getNode().lookup("#SearchButton")).fire();
            return null;
        });
        // Matched by recording id, so other recordings from earlier runs in the list do not
        // matter.
        await(() -> model.getRecordings().stream().anyMatch(r -> recording.getId().equals(r.getId())));
    }
}
