/*
 * Checks the reassignment of a recording. Recordings are stored for a source patient and for a
 * target patient. The reassign model is filled with the source patient, visit and recording, and
 * the target is found by its id and selected. The reassign action must then move the source
 * recording into the target patient's existing visit and navigate back.
 */
package ch.schiller.semaft.activity.reassign;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.EnumSet;
import java.util.UUID;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/** A recording is reassigned to the visit of another patient found by the search. */
class RecordingReassignActivityTest {

    @Test
    void recordingMovesToTheFoundPatientsVisit() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class));
        // The recording is read back from the database, so its visit and patient are available for
        // filling the three source models.
        Recording recording = new DatabaseRecordingService().getRecording(
            ActivityTestSupport.storeRecording("SRC-" + UUID.randomUUID(), "Quelle").getId());
        String targetId = "TGT-" + UUID.randomUUID();
        // The target patient gets a recording of its own so that it has a visit; the move is
        // expected to land in that visit.
        Recording targetsOwn = ActivityTestSupport.storeRecording(targetId, "Ziel");
        RecordingReassignModel model = new RecordingReassignModel();
        // as the program's converter hands the recording over from the search
        model.getSourcePatientModel().fillModelWithPatientData(recording.getVisit().getPatient());
        model.getSourceVisitModel().fillModelWithVisitData(recording.getVisit());
        model.getSourceRecordingModel().fillModelWithRecordingData(recording);
        ActivityTestSupport.RecordingNavigator navigator = new ActivityTestSupport.RecordingNavigator();
        RecordingReassignActivity activity = new RecordingReassignActivity();
        ActivityTestSupport.enter(activity, model, navigator);

        onFx(() -> {
            ((TextField) activity.getCurrentView().getNode().lookup("#PatientIdTextField")).setText(targetId);
            ((Button) activity.getCurrentView().getNode().lookup("#SearchButton")).fire();
            return null;
        });
        // Only one patient matches the unique target id, so row 0 selected next is the target.
        await(() -> model.getSearchPatients().size() == 1);
        onFx(() -> {
            activity.getCurrentView().getNode().lookupAll(".configurable-table").stream().filter(ReassignPatientTable.class::isInstance)
                .map(ReassignPatientTable.class::cast).findFirst().get().getSelectionModel().select(0);
            return null;
        });
        // The target visit is set some time after the row is selected, and the action is used only
        // once it is set.
        await(() -> model.targetVisitProperty().get() != null);
        // The reassign action is taken as the first of the activity's actions, not found by key.
        ActivityAction reassign = onFx(() -> activity.getActivityActions().get(0));
        await(() -> !reassign.isDisabled());
        onFx(() -> { reassign.handle(new ActionEvent()); return null; });

        Recording moved = new DatabaseRecordingService().getRecording(recording.getId());
        // The recording's visit id equals the target's existing visit, so the recording was moved
        // into that visit and no new visit was created.
        assertEquals(targetsOwn.getVisit().getId(), moved.getVisit().getId());
        assertEquals(targetId, moved.getVisit().getPatient().getPatientId());
        assertEquals("back", navigator.targets.get(navigator.targets.size() - 1));
    }
}
