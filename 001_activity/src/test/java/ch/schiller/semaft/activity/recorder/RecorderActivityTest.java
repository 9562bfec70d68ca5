/*
 * Checks the recorder screen on a started station. The first test sets a stored patient's id on
 * the model and expects the start action to navigate to the resting recorder. The model must then
 * carry that patient's database UUID, a new visit and no emergency flag. The second test sets PDQ
 * to query by patient id, then types an id and ENTER into the view's field. It expects the stored
 * last name in the model and the field locked, and it resets the global PDQ mode afterwards.
 */
package ch.schiller.semaft.activity.recorder;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabasePdqService;
import ch.schiller.persistence.spi.IPdqService;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.settings.general.WorkflowSettings;
import ch.schiller.services.pdq.EPDQMode;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.EnumSet;
import java.util.UUID;

import javafx.event.ActionEvent;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.Test;

/** On the recorder screen a typed patient id finds the stored patient and starts the resting recorder; PDQ fills the patient. */
class RecorderActivityTest {

    @Test
    void typedPatientIdStartsTheRecorderForTheStoredPatient() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.of(EOption.RestingRecorder), EPrivilege.DoRecording);
        String patientId = "TYPED-" + UUID.randomUUID();
        // storeRecording creates a patient with this id and last name together with a recording;
        // the model must later hold that patient's database id.
        Recording earlier = ActivityTestSupport.storeRecording(patientId, "Getippt");
        RecorderModel model = new RecorderModel();
        ActivityTestSupport.RecordingNavigator navigator = new ActivityTestSupport.RecordingNavigator();
        RecorderActivity activity = new RecorderActivity();
        ActivityTestSupport.enter(activity, model, navigator);
        onFx(() -> {
            // Only the patient id is set; the patient's UUID must come from looking up the stored
            // patient.
            model.patientIdProperty().set(patientId);
            return null;
        });

        ActivityAction start = onFx(() -> activity.getActivityActions().stream()
            .filter(a -> StartRestingRecorderAction.KEY.equals(a.getKey())).findFirst().get());
        // The action is enabled some time after the model changes, so it is polled before handle.
        await(() -> !start.isDisabled());
        onFx(() -> { start.handle(new ActionEvent()); return null; });

        assertEquals(ERecorderActivities.RestingRecorder, navigator.targets.get(navigator.targets.size() - 1));
        // The model's UUID is the stored patient's database id, not the typed patient id.
        assertEquals(earlier.getVisit().getPatient().getId(), onFx(() -> model.patientUUIDProperty().get()));
        assertFalse(onFx(() -> model.emergencyProperty().get()));
        assertTrue(onFx(() -> model.newVisitProperty().get()));
    }

    /** PDQ by patient id: the id typed and ENTER fill the patient from the database, and lock the patient fields. */
    @Test
    void enteredPatientIdQueriesThePatientDemographics() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class));
        // A PDQ service is added only when none is registered, so running the tests again in the
        // same JVM adds it only once.
        if (ServiceLookup.lookup(IPdqService.class) == null) {
            ServiceLookup.add(new DatabasePdqService()); // as 008's LookupInitializer
        }
        String patientId = "PDQ-" + UUID.randomUUID();
        ActivityTestSupport.storeRecording(patientId, "Abfrage");
        // PDQ_MODE is a global setting; the finally block puts it back to None so that later tests
        // do not run queries.
        WorkflowSettings.PDQ_MODE.set(EPDQMode.PDQByPatientId);
        try {
            RecorderModel model = new RecorderModel();
            RecorderActivity activity = new RecorderActivity();
            ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());
            // The first activity view's node is a ScrollPane, so the id field is looked up inside
            // the pane's content.
            TextField field = onFx(() -> (TextField) ((ScrollPane) activity.getActivityViews().get(0).getNode()).getContent()
                .lookup("#PatientIdTextField"));
            onFx(() -> {
                field.setText(patientId);
                // A KEY_PRESSED event for ENTER is fired at the field, as a keyboard press would
                // fire it.
                field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
                return null;
            });

            // The query finishes later, so the model is polled; the last name stored for this id
            // shows the data came from the database.
            await(() -> "Abfrage".equals(model.lastnameProperty().get()));
            // After a successful query the id field can no longer be edited.
            assertFalse(onFx(field::isEditable));
        } finally {
            WorkflowSettings.PDQ_MODE.set(EPDQMode.None);
        }
    }
}
