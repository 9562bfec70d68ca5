package ch.schiller.semaft.activity.recordingsearch;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.semaft.activity.recording.table.RecordingTable;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.EnumSet;
import java.util.UUID;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/** Jobs 7 and 9: the quick recording search finds a recording, which the delete action then removes. */
class RecordingSearchActivityTest {

    @Test
    void foundRecordingIsDeletedAfterConfirmation() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class), EPrivilege.DeletePatient);
        String patientId = "SRCH-" + UUID.randomUUID();
        Recording recording = ActivityTestSupport.storeRecording(patientId, "Sucher");
        RecordingSearchModel model = new RecordingSearchModel();
        RecordingSearchActivity activity = new RecordingSearchActivity();
        ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());

        onFx(() -> {
            ((TextField) activity.getCurrentView().getNode().lookup("#PatientIdTextField")).setText(patientId);
            ((Button) activity.getCurrentView().getNode().lookup("#SearchButton")).fire();
            return null;
        });
        await(() -> model.getRecordings().size() == 1);
        assertEquals(recording.getId(), onFx(() -> model.getRecordings().get(0).getId()));

        onFx(() -> {
            activity.getCurrentView().getNode().lookupAll(".configurable-table").stream().filter(RecordingTable.class::isInstance)
                .map(RecordingTable.class::cast).findFirst().get().getSelectionModel().select(0);
            return null;
        });
        ActivityAction delete = onFx(() -> activity.getActivityActions().stream()
            .filter(a -> DeleteRecordingAction.KEY.equals(a.getKey())).findFirst().get());
        await(() -> !delete.isDisabled());
        ActivityTestSupport.answerDialogs(ButtonType.YES);
        onFx(() -> { delete.handle(new ActionEvent()); return null; });

        await(() -> new DatabaseRecordingService().getRecording(recording.getId()) == null);
        assertNull(new DatabaseRecordingService().getRecording(recording.getId()));
        await(() -> model.getRecordings().isEmpty());
    }
}
