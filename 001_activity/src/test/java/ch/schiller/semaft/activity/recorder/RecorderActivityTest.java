package ch.schiller.semaft.activity.recorder;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.EnumSet;
import java.util.UUID;

import javafx.event.ActionEvent;

import org.junit.jupiter.api.Test;

/** Job 6: on the recorder screen a typed patient id finds the stored patient and starts the resting recorder. */
class RecorderActivityTest {

    @Test
    void typedPatientIdStartsTheRecorderForTheStoredPatient() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.of(EOption.RestingRecorder), EPrivilege.DoRecording);
        String patientId = "TYPED-" + UUID.randomUUID();
        Recording earlier = ActivityTestSupport.storeRecording(patientId, "Getippt");
        RecorderModel model = new RecorderModel();
        ActivityTestSupport.RecordingNavigator navigator = new ActivityTestSupport.RecordingNavigator();
        RecorderActivity activity = new RecorderActivity();
        ActivityTestSupport.enter(activity, model, navigator);
        onFx(() -> {
            model.patientIdProperty().set(patientId);
            return null;
        });

        ActivityAction start = onFx(() -> activity.getActivityActions().stream()
            .filter(a -> StartRestingRecorderAction.KEY.equals(a.getKey())).findFirst().get());
        await(() -> !start.isDisabled());
        onFx(() -> { start.handle(new ActionEvent()); return null; });

        assertEquals(ERecorderActivities.RestingRecorder, navigator.targets.get(navigator.targets.size() - 1));
        assertEquals(earlier.getVisit().getPatient().getId(), onFx(() -> model.patientUUIDProperty().get()));
        assertFalse(onFx(() -> model.emergencyProperty().get()));
        assertTrue(onFx(() -> model.newVisitProperty().get()));
    }
}
