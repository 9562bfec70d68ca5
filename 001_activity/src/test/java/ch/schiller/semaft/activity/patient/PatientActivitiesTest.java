package ch.schiller.semaft.activity.patient;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientModel;
import ch.schiller.semaft.activity.patient.newpatient.InsertPatientAction;
import ch.schiller.semaft.activity.patient.newpatient.NewPatientActivity;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchActivity;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchView;
import ch.schiller.semaft.activity.patient.table.PatientTable;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.EnumSet;
import java.util.UUID;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 2, 3 and 4: searching, entering and deleting patients. */
class PatientActivitiesTest {

    @BeforeAll
    static void station() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class), EPrivilege.DeletePatient);
    }

    @Test
    void newPatientIsStoredAndTheScreenLeft() throws Exception {
        String patientId = "NEW-" + UUID.randomUUID();
        EditPatientModel model = new EditPatientModel();
        ActivityTestSupport.RecordingNavigator navigator = new ActivityTestSupport.RecordingNavigator();
        NewPatientActivity activity = new NewPatientActivity();
        ActivityTestSupport.enter(activity, model, navigator);
        onFx(() -> {
            model.patientIdProperty().set(patientId);
            model.lastnameProperty().set("Neumann");
            return null;
        });

        ActivityAction insert = action(activity, InsertPatientAction.KEY);
        onFx(() -> { insert.handle(new ActionEvent()); return null; });

        Patient stored = new DatabasePatientService().getPatientByPatientID(patientId);
        assertNotNull(stored);
        assertEquals("Neumann", stored.getLastname());
        assertEquals("back", navigator.targets.get(navigator.targets.size() - 1));
    }

    @Test
    void searchedPatientIsDeletedAfterConfirmation() throws Exception {
        Patient patient = new Patient();
        patient.setPatientId("DEL-" + UUID.randomUUID());
        patient.setLastname("Loescher");
        new DatabasePatientService().storePatient(patient);
        PatientSearchModel model = new PatientSearchModel();
        PatientSearchActivity activity = new PatientSearchActivity();
        ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());

        PatientSearchView view = onFx(() -> (PatientSearchView) activity.getCurrentView());
        onFx(() -> {
            view.setPatientIdText(patient.getPatientId());
            ((Button) view.getNode().lookup("#SearchButton")).fire();
            return null;
        });
        await(() -> model.getPatients().size() == 1);
        assertEquals("Loescher", onFx(() -> model.getPatients().get(0).getLastname()));

        onFx(() -> {
            view.getNode().lookupAll(".configurable-table").stream().filter(PatientTable.class::isInstance)
                .map(PatientTable.class::cast).findFirst().get().getSelectionModel().select(0);
            return null;
        });
        ActivityAction delete = action(activity, DeletePatientAction.KEY);
        await(() -> !delete.isDisabled());
        ActivityTestSupport.answerDialogs(ButtonType.YES);
        onFx(() -> { delete.handle(new ActionEvent()); return null; });

        assertNull(new DatabasePatientService().getPatientByPatientID(patient.getPatientId()));
        await(() -> model.getPatients().stream().map(SimplePatient::getPatientId).noneMatch(patient.getPatientId()::equals));
    }

    private static ActivityAction action(Activity<?> activity, String key) throws Exception {
        return onFx(() -> activity.getActivityActions().stream().filter(a -> key.equals(a.getKey())).findFirst().get());
    }
}
