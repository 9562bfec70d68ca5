/*
 * Tests the spirometry hub. A stored pre recording makes the hub offer its post session, where
 * choosing the recording in the dialog leads to the FVC recorder. Starting FVC uses the guideline
 * from the settings, and the smoking form's entries end up in the recording's events and data. A
 * work item whose pre recording is stored goes straight to its post trials. The first and third
 * tests store recordings in the database through DatabaseRecordingService, and two helpers find
 * the dialog's select button and an action by its key.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.onFx;
import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESmokingStatus;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.recording.spiro.SpirometryUtils;
import ch.schiller.semaft.activity.patient.searchpatient.StartSpirometryRecorderAction;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv;
import ch.schiller.semaft.recording.RecordingTestEnv.TestNavigator;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderModel;
import ch.schiller.semaft.settings.spirometry.SpirometryRecorderSettings;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.List;
import java.util.UUID;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The spirometry hub: a pre recording stored for post trials offers the post session, chosen in its dialog; FVC starts
 * with the settings' guideline; the smoking history goes with the recording.
 */
class SpirometryRecorderActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        SpiroTestEnv.start(EOption.SpiroRecorder);
    }

    @Test
    void storedPreRecordingOffersThePostSessionChosenInItsDialogAndFvcStarts() throws Exception {
        var fvc = SpiroTestEnv.recordedFvc();
        // The shared FVC trial becomes a pre recording, marked SyncDelayed and stored, then read
        // back so that the hub sees it as it is in the database.
        SpirometryData pre = onFx(() -> fvc.fillSpirometryDataWithModel(new SpirometryData()));
        pre.getRecording().setSynced(ERecordingSyncState.SyncDelayed);
        new DatabaseRecordingService().storeRecording(pre.getRecording(), pre);
        Recording stored = new DatabaseRecordingService().getRecording(pre.getRecording().getId());

        TestNavigator navigator = new TestNavigator();
        SpirometryRecorderModel model = new SpirometryRecorderModel();
        SpirometryRecorderActivity activity = onFx(() -> {
            // The hub model takes the patient of the stored recording's visit, which lets it find
            // that pre recording.
            model.fillModelWithPatientData(stored.getVisit().getPatient());
            SpirometryRecorderActivity a = new SpirometryRecorderActivity();
            a.performCreate(model, navigator);
            a.performStart();
            a.performResume();
            return a;
        });
        assertFalse(onFx(() -> action(activity, StartPostAction.KEY).isDisabled()), "a pre recording waits for its post trials");
        assertEquals(ERecordingType.Spirometry, onFx(() -> model.recordingTypeProperty().get()));

        // the post session: the pre recording chosen in the dialog holds FVC trials only, so the FVC recorder follows
        Platform.runLater(() -> action(activity, StartPostAction.KEY).handle(null));
        // select returns null until a dialog with its first select button is open.
        waitFor(() -> select() != null, 10000);
        onFx(() -> { select().fire(); return null; });
        waitFor(() -> !navigator.targets.isEmpty(), 10000);
        assertEquals(List.of(ERecorderActivities.SpirometryFvcRecorder), navigator.targets);
        // Waits for the dialog to close before going on, so that the next step does not find the
        // same dialog again.
        waitFor(() -> select() == null, 5000);

        onFx(() -> { action(activity, StartSpirometryFvcAction.KEY).handle(null); return null; });
        // The FVC start action adds a second navigation to the same recorder.
        assertEquals(ERecorderActivities.SpirometryFvcRecorder, navigator.targets.get(1));
        // The guideline from the events is compared by identity with the value in the settings.
        assertTrue(onFx(() -> SpirometryUtils.getGuideline(model.createEventList()) == SpirometryRecorderSettings.GUIDELINE.get()));
        // Pausing and then stopping leaves the hub, as the state machine does.
        onFx(() -> { activity.performPause(); return activity.performStop(); });
    }

    @Test
    void smokingHistoryEnteredInTheHubGoesWithTheRecording() throws Exception {
        SpiroTestEnv.devices();
        SpirometryRecorderModel model = SpiroTestEnv.fill(new SpirometryRecorderModel(), ERecordingType.Spirometry);
        SpirometryRecorderActivity activity = onFx(() -> {
            SpirometryRecorderActivity a = new SpirometryRecorderActivity();
            a.performCreate(model, new TestNavigator());
            a.performStart();
            a.performResume();
            // Switches to the smoke view, since the form fields only exist in that view.
            a.activateView(a.getActivityViews().stream().filter(v -> v instanceof SpirometrySmokeView).findFirst().orElseThrow());
            return a;
        });
        IEventList events = onFx(() -> {
            // The view's node is a ScrollPane, and the form inside it is searched for its fields
            // by id.
            Node form = ((ScrollPane) activity.getCurrentView().getNode()).getContent();
            ((ChoiceBox<ESmokingStatus>) form.lookup("#SmokerChoiceBox")).setValue(ESmokingStatus.FormerSmoker);
            ((TextField) form.lookup("#IntensityTextField")).setText("20");
            ((TextField) form.lookup("#SmokingYearsTextField")).setText("15");
            ((TextField) form.lookup("#NonSmokingYearsTextField")).setText("4");
            return model.createEventList();
        });
        assertEquals("20", SpirometryUtils.getCigarettesPerDayAsString(events));
        assertEquals("4.0", SpirometryUtils.getNonSmokingYearsAsString(events));
        // The pack years follow the usual rule of packs of 20 a day times years smoked: 20
        // cigarettes a day for 15 years gives 15.0.
        assertEquals("15.0", SpirometryUtils.getPackYearsAsString(events));
        // The smoking status is carried into the Recording, not only into the events.
        assertEquals(ESmokingStatus.FormerSmoker, onFx(() -> model.fillRecordingDataWithModel(new Recording()).getSmokingStatus()));
        onFx(() -> { activity.performPause(); return activity.performStop(); });
    }

    @Test
    void workItemWhosePreRecordingIsStoredGoesOnWithItsPostTrials() throws Exception {
        // Calling start again replaces the licence with one that adds the worklist option; the
        // rest of the environment is already running.
        SpiroTestEnv.start(EOption.SpiroRecorder, EOption.Worklist);
        var fvc = SpiroTestEnv.recordedFvc();
        SpirometryData pre = onFx(() -> fvc.fillSpirometryDataWithModel(new SpirometryData()));
        long jobId = System.nanoTime();
        // A fresh random id makes this pre recording a record of its own, and the nanoTime job id
        // ties it to the work item below.
        pre.getRecording().setId(UUID.randomUUID().toString());
        pre.getRecording().setJobId(jobId);
        pre.getRecording().setSynced(ERecordingSyncState.SyncDelayed);
        new DatabaseRecordingService().storeRecording(pre.getRecording(), pre);
        // the work item of the stored pre recording waits to be recorded again, for its post trials
        WorkItem item = new WorkItem();
        item.setId(UUID.randomUUID().toString());
        item.setJobId(jobId);
        item.setRecordingType(ERecordingType.Spirometry);
        // The work item's visit is read back from the stored recording, so it refers to the same
        // visit and patient.
        item.setVisit(new DatabaseRecordingService().getRecording(pre.getRecording().getId()).getVisit());
        new DatabaseWorkItemService().storeWorkItem(item);
        // the patient data the spirometry recorder asks for is known
        Patient patient = item.getVisit().getPatient();
        // These values are set on the patient held by the work item's visit, which the recorder
        // reads when it starts.
        patient.setGender(EGender.Female);
        patient.setHeight(168);
        patient.setEthnicity(EEthnicity.Caucasian);

        TestNavigator navigator = new TestNavigator();
        onFx(() -> {
            WorklistRecorderModel worklist = new WorklistRecorderModel();
            worklist.getWorkitems().add(item);
            worklist.selectedWorkitemProperty().set(item);
            StartSpirometryRecorderAction start = new StartSpirometryRecorderAction(navigator, worklist);
            start.selectedWorkItemProperty().set(item);
            start.handle(null);
            return null;
        });
        waitFor(() -> !navigator.targets.isEmpty(), 10000);
        // A single navigation goes straight to the FVC recorder, because the stored pre recording
        // holds FVC trials only.
        assertEquals(List.of(ERecorderActivities.SpirometryFvcRecorder), navigator.targets);
    }

    private static Button select() {
        // Searches every open window whose scene root is a DialogPane for the button with id
        // Select0.
        return Window.getWindows().stream().filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (Button) w.getScene().getRoot().lookup("#Select0")).filter(b -> b != null).findFirst().orElse(null);
    }

    private static ActivityAction action(SpirometryRecorderActivity activity, String key) {
        // Finds the hub's action by its key and throws if the hub does not offer it.
        return activity.getActivityActions().stream().filter(a -> key.equals(a.getKey())).findFirst().orElseThrow();
    }
}
