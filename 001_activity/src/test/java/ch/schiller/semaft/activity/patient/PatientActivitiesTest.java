/*
 * Drives the patient screens against one station and database started once for the class. Each
 * test grants options and privileges, then enters an activity with a fresh data model and a
 * RecordingNavigator that collects navigation targets. It then acts through the view's nodes or
 * the activity's actions, and checks the database, the model and the last navigation target.
 * searchAndSelect and action find the patient table and an action by key, and storeRestingEcg adds
 * a resting ECG to a patient's first visit. Patient ids carry a random UUID so tests do not see
 * each other's patients in the shared database.
 */
package ch.schiller.semaft.activity.patient;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientModel;
import ch.schiller.semaft.activity.patient.editpatient.PatientUpdater;
import ch.schiller.semaft.activity.patient.newpatient.InsertPatientAction;
import ch.schiller.semaft.activity.patient.newpatient.NewPatientActivity;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchActivity;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchView;
import ch.schiller.semaft.activity.patient.searchpatient.StartRestingRecorderAction;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.semaft.activity.patient.table.PatientTable;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Searching, entering and deleting patients, and starting a recorder for one. */
class PatientActivitiesTest {

    @BeforeAll
    static void station() throws Exception {
        // Runs once before all tests, so every test shares the same station and database contents;
        // no test may assume an empty patient store.
        ActivityTestSupport.startStation();
    }

    @Test
    void newPatientIsStoredAndTheScreenLeft() throws Exception {
        // No option and no privilege is granted, so this test shows that inserting a patient works
        // without them.
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class));
        // The random suffix makes the id unique across runs, so the lookup by patient id below can
        // only find the patient created here.
        String patientId = "NEW-" + UUID.randomUUID();
        EditPatientModel model = new EditPatientModel();
        ActivityTestSupport.RecordingNavigator navigator = new ActivityTestSupport.RecordingNavigator();
        NewPatientActivity activity = new NewPatientActivity();
        // The model is filled only after enter, so the values reach an activity that is already
        // bound to this model.
        ActivityTestSupport.enter(activity, model, navigator);
        onFx(() -> {
            model.patientIdProperty().set(patientId);
            model.lastnameProperty().set("Neumann");
            return null;
        });

        // The insert action is picked by its key, not by its position among the activity's
        // actions.
        ActivityAction insert = action(activity, InsertPatientAction.KEY);
        onFx(() -> { insert.handle(new ActionEvent()); return null; });

        // A new service instance reads the patient back, so the check goes through the service
        // rather than through the screen's model.
        Patient stored = new DatabasePatientService().getPatientByPatientID(patientId);
        assertNotNull(stored);
        assertEquals("Neumann", stored.getLastname());
        // The last collected target is the latest navigation; "back" shows that the insert also
        // left the screen.
        assertEquals("back", navigator.targets.get(navigator.targets.size() - 1));
        // leaving the screen empties the id field for the next new patient
        onFx(() -> { activity.performPause(); return null; });
        // The id field is found in the view by its node id; null shows the field was emptied by
        // performPause.
        assertNull(onFx(() -> ((TextField) activity.getCurrentView().getNode().lookup("#PatientIdTextField")).getText()));
    }

    @Test
    void searchedPatientIsDeletedAfterConfirmation() throws Exception {
        // DeletePatient is the only privilege granted; the delete action is checked with exactly
        // this privilege.
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class), EPrivilege.DeletePatient);
        Patient patient = new Patient();
        patient.setPatientId("DEL-" + UUID.randomUUID());
        patient.setLastname("Loescher");
        // The patient is stored through the service before the screen opens, so the search has to
        // find it in the database.
        new DatabasePatientService().storePatient(patient);
        PatientSearchModel model = new PatientSearchModel();
        PatientSearchActivity activity = new PatientSearchActivity();
        ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());

        searchAndSelect(activity, patient.getPatientId());
        // searchAndSelect waited for exactly one hit, so row 0 is the patient stored above.
        assertEquals("Loescher", onFx(() -> model.getPatients().get(0).getLastname()));
        ActivityAction delete = action(activity, DeletePatientAction.KEY);
        // The action becomes enabled some time after the selection, so its state is polled before
        // handle is called.
        await(() -> !delete.isDisabled());
        // The answer is set before handle, so the confirmation dialog that the delete shows is
        // answered with YES.
        ActivityTestSupport.answerDialogs(ButtonType.YES);
        onFx(() -> { delete.handle(new ActionEvent()); return null; });

        // The database no longer has the patient as soon as handle has returned.
        assertNull(new DatabasePatientService().getPatientByPatientID(patient.getPatientId()));
        // The model's list is updated later than the database, so it is polled until no entry has
        // the deleted id.
        await(() -> model.getPatients().stream().map(SimplePatient::getPatientId).noneMatch(patient.getPatientId()::equals));
    }

    @Test
    void selectedPatientStartsTheRestingRecorder() throws Exception {
        // Grants the RestingRecorder option and the DoRecording privilege that the start action is
        // run with.
        ActivityTestSupport.grant(EnumSet.of(EOption.RestingRecorder), EPrivilege.DoRecording);
        Patient patient = new Patient();
        patient.setPatientId("REC-" + UUID.randomUUID());
        patient.setLastname("Aufnahme");
        new DatabasePatientService().storePatient(patient);
        PatientSearchModel model = new PatientSearchModel();
        ActivityTestSupport.RecordingNavigator navigator = new ActivityTestSupport.RecordingNavigator();
        PatientSearchActivity activity = new PatientSearchActivity();
        ActivityTestSupport.enter(activity, model, navigator);
        searchAndSelect(activity, patient.getPatientId());

        ActivityAction start = action(activity, StartRestingRecorderAction.KEY);
        await(() -> !start.isDisabled());
        onFx(() -> { start.handle(new ActionEvent()); return null; });

        // Starting navigates to the resting recorder activity.
        assertEquals(ERecorderActivities.RestingRecorder, navigator.targets.get(navigator.targets.size() - 1));
        // The search model's patient property still holds the selected patient, which is how the
        // patient reaches the recorder.
        assertEquals(patient.getPatientId(), model.patientProperty().get().getPatientId());
    }

    @Test
    void recordingStoredOnARecordersThreadIsListedForTheSelectedPatient() throws Exception {
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class));
        Patient patient = new Patient();
        patient.setPatientId("STO-" + UUID.randomUUID());
        // storeRestingEcg puts the recording into visit 0, so the patient needs this visit before
        // that call.
        patient.addVisit(new Visit());
        new DatabasePatientService().storePatient(patient);
        PatientSearchModel model = new PatientSearchModel();
        PatientSearchActivity activity = new PatientSearchActivity();
        ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());
        searchAndSelect(activity, patient.getPatientId());

        // The recording is stored after the patient is already selected, so only the published
        // message can add it to the loaded list.
        RestingRhythmEcgData data = storeRestingEcg(patient);
        List<Boolean> onScreenThread = new CopyOnWriteArrayList<>();
        // For each change of the recordings list, records whether the listener ran on the FX
        // application thread.
        model.getRecordings().addListener((ListChangeListener<SimpleRecording>) c -> onScreenThread.add(Platform.isFxApplicationThread()));
        // published from the storing thread, as StoreRecordingTask does
        Thread store = new Thread(() -> ServiceLookup.<IMessageService>lookup(IMessageService.class)
            .publish(MessageFactory.createRecordingStoredMessage(data)));
        // join waits until the message has been published before the list is polled.
        store.start();
        store.join();

        await(() -> model.getRecordings().size() == 1);
        // Exactly one change happened, and it ran on the FX thread although the message was
        // published from another thread.
        assertEquals(List.of(true), onScreenThread);
    }

    @Test
    void updatedPatientStaysSelectedWithHisRecordings() throws Exception {
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class));
        // A shared prefix followed by a number gives three ids, and a search for the prefix finds
        // all three patients.
        String prefix = "UPD-" + UUID.randomUUID() + "-";
        Patient first = null;
        // The loop counts down, so first ends up holding the patient whose id ends in 1, the last
        // one stored.
        for (int i = 3; i >= 1; i--) {
            first = new Patient();
            first.setPatientId(prefix + i);
            first.addVisit(new Visit());
            new DatabasePatientService().storePatient(first);
        }
        // Only the patient with id prefix+1 has a recording, which lets the test see which patient
        // is selected.
        Recording recording = storeRestingEcg(first).getRecording();
        PatientSearchModel model = new PatientSearchModel();
        PatientSearchActivity activity = new PatientSearchActivity();
        ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());
        PatientSearchView view = onFx(() -> (PatientSearchView) activity.getCurrentView());
        onFx(() -> {
            view.setPatientIdText(prefix);
            ((Button) view.getNode().lookup("#SearchButton")).fire();
            return null;
        });
        // All three patients found by the prefix search are listed.
        await(() -> model.getPatients().size() == 3);
        PatientTable table = onFx(() -> (PatientTable) view.getNode().lookupAll(".configurable-table").stream()
            .filter(PatientTable.class::isInstance).findFirst().get());
        // Row 0 is selected; one recording is loaded for it, and only prefix+1 has one, so this
        // row holds that patient.
        onFx(() -> { table.getSelectionModel().select(0); return null; });
        await(() -> model.getRecordings().size() == 1);

        // the edit screen's Update, for the first row with a new weight
        EditPatientModel edit = new EditPatientModel();
        onFx(() -> {
            // The edit model is filled from a fresh database copy of the patient in row 0.
            edit.fillModelWithPatientData(new DatabasePatientService().getPatientByPatientID(table.getItems().get(0).getPatientId()));
            // The changed weight gives the update something to write.
            edit.patientWeightProperty().set(81);
            // The updater's result is returned only because the onFx block must return a value.
            return new PatientUpdater().updatePatient(edit);
        });
        onFx(() -> null); // the update message is published on a later FX turn

        // After the update, the selection is still on the same patient.
        assertEquals(prefix + 1, onFx(() -> table.getSelectionModel().getSelectedItem().getPatientId()));
        await(() -> model.getRecordings().size() == 1);
        // The same recording id shows that the list was reloaded for that patient and not cleared
        // or replaced.
        assertEquals(recording.getId(), onFx(() -> model.getRecordings().get(0).getId()));
    }

    /**
     * Types the id into the search view and fires Search, then waits for exactly one hit. It then
     * selects row 0 of the PatientTable found among the view's configurable tables, so callers can
     * rely on a single selected patient.
     */
    private static void searchAndSelect(PatientSearchActivity activity, String patientId) throws Exception {
        PatientSearchView view = onFx(() -> (PatientSearchView) activity.getCurrentView());
        onFx(() -> {
            view.setPatientIdText(patientId);
            ((Button) view.getNode().lookup("#SearchButton")).fire();
            return null;
        });
        // A search that finds more than one patient never reaches size 1, so the await does not
        // succeed.
        await(() -> activity.getDataModel().getPatients().size() == 1);
        onFx(() -> {
            // lookupAll by style class may return several tables; the filter keeps the first
            // PatientTable.
            view.getNode().lookupAll(".configurable-table").stream().filter(PatientTable.class::isInstance)
                .map(PatientTable.class::cast).findFirst().get().getSelectionModel().select(0);
            return null;
        });
    }

    private static ActivityAction action(Activity<?> activity, String key) throws Exception {
        // get() throws NoSuchElementException when the activity has no action with this key.
        return onFx(() -> activity.getActivityActions().stream().filter(a -> key.equals(a.getKey())).findFirst().get());
    }

    /** stores a resting ECG in the patient's first visit */
    private static RestingRhythmEcgData storeRestingEcg(Patient patient) throws Exception {
        // The patient must already have at least one visit. The recording is added to visit 0 and
        // stored together with a RestingRhythmEcgData that points back to it.
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        patient.getVisits().get(0).addRecording(recording);
        RestingRhythmEcgData data = new RestingRhythmEcgData();
        data.setRecording(recording);
        new DatabaseRecordingService().storeRecording(recording, data);
        return data;
    }
}
