/*
 * Tests the SVC and MVV spirometry reviews against one environment that SpiroTestEnv starts for
 * the whole class. review() turns a recorder's model into SpirometryData and back into a
 * SemaSpirometryModel flagged as a new recording, which is the form each review receives. The SVC
 * test builds its activity directly on the JavaFX thread with a TestNavigator that records
 * navigation targets, then checks the chart and the actions. The MVV test runs the review inside a
 * state machine, answers the post-trial dialog, and compares the patient's stored recordings after
 * the first and the second store. store() only queues the store action, so the test thread stays
 * free to poll for the dialog and for database results.
 */
package ch.schiller.semaft.activity.recording.spirometry.review;

import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.onFx;
import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.recording.spiro.ISpirometryModel;
import ch.schiller.recording.spiro.chart.VtChart;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv;
import ch.schiller.semaft.recording.RecordingTestEnv.TestNavigator;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometrySvcView;
import ch.schiller.semaft.activity.recording.spirometry.review.mvv.SpirometryMvvReviewActivity;
import ch.schiller.semaft.activity.recording.spirometry.review.svc.SpirometrySvcReviewActivity;
import ch.schiller.semaft.base.services.RecordingLoadTask;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.SplitPane;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SVC and MVV reviews: the trial drawn, another trial or test on the same recording, stored for post trials and again with them. */
class SpirometrySvcMvvReviewActivityTest {

    /**
     * Runs once for the class, so both tests share the environment and its database; for that
     * reason stored() filters by patient and leaves out recordings already known.
     */
    @BeforeAll
    static void setUp() throws Exception {
        SpiroTestEnv.start(EOption.SpiroRecorder);
    }

    @Test
    void svcReviewDrawsTheTrialAndGoesOnWithTheSameRecording() throws Exception {
        SemaSpirometryModel model = review(SpiroTestEnv.recordedSvc());
        TestNavigator navigator = new TestNavigator();
        // The lifecycle calls run in the order create, start, resume on the JavaFX thread, with no
        // state machine; navigation goes only to the TestNavigator.
        SpirometrySvcReviewActivity activity = onFx(() -> {
            SpirometrySvcReviewActivity a = new SpirometrySvcReviewActivity();
            a.performCreate(model, navigator);
            a.performStart();
            a.performResume();
            return a;
        });

        // the view's content below its header
        VtChart chart = onFx(() -> (VtChart) ((SplitPane) activity.getActivityViews().stream().filter(v -> v instanceof SpirometrySvcView)
                .findFirst().orElseThrow().getNode()).getItems().get(1).lookup(".spirometry-chart"));
        // The chart must hold exactly one series, the first pre-SVC trial, with one point per
        // sample of that trial.
        XYChart.Series<Number, Number> curve = onFx(() -> chart.getData().get(0));
        assertEquals(1, onFx(() -> chart.getData().size()));
        assertEquals(onFx(() -> model.getPreSvcSamples().get(0).getSampleCount()), curve.getData().size());
        // top is the highest volume on the curve, and an empty curve yields 0 so the check fails;
        // with the 0.3 tolerance, any peak strictly between 4.2 and 4.8 passes.
        double top = curve.getData().stream().mapToDouble(p -> p.getYValue().doubleValue()).max().orElse(0);
        assertTrue(Math.abs(top - 4.5) < 0.3, "the curve spans the vital capacity: " + top);

        // The switch to FVC stays enabled even though the recording has no FVC trial.
        assertFalse(onFx(() -> action(activity, SwitchToFvcAction.KEY).isDisabled()), "no FVC trial yet");
        // Actions are invoked with a null event; each navigation is appended to navigator.targets,
        // so the order expected below is MVV recorder first, then SVC recorder.
        onFx(() -> { action(activity, SwitchToMvvAction.KEY).handle(null); return null; });
        onFx(() -> { action(activity, AddTrialAction.KEY).handle(null); return null; });
        assertEquals(List.of(ERecorderActivities.SpirometryMvvRecorder, ERecorderActivities.SpirometrySvcRecorder), navigator.targets);
        // review() set the new-recording flag to true; after these two actions it reads false, and
        // the single pre-SVC trial remains on the model.
        assertFalse(onFx(() -> model.newRecordingProperty().get()));
        assertEquals(1, onFx(() -> model.getPreSvcSamples().size()), "the trial stays with the recording");
    }

    @Test
    void firstStoreKeepsTheRecordingForPostTrialsAndThePostStoreSavesItAgain() throws Exception {
        SemaSpirometryModel model = review(SpiroTestEnv.recordedMvv());
        String patient = onFx(() -> model.patientIdProperty().get());
        // The snapshot of earlier recordings lets the waits below detect only what this test
        // stores.
        List<Recording> before = stored(patient, List.of());
        StateMachine stateMachine = SpiroTestEnv.enter(ERecorderActivities.ReviewSpirometryMvv, new SpirometryMvvReviewActivity(), model);
        store(stateMachine);
        // the question about post trials: yes
        waitFor(() -> dialog() != null, 10000);
        onFx(() -> {
            DialogPane pane = dialog();
            // The YES button is found by its ButtonData rather than its text.
            ButtonType yes = pane.getButtonTypes().stream().filter(b -> b.getButtonData() == ButtonBar.ButtonData.YES).findFirst().orElseThrow();
            ((Button) pane.lookupButton(yes)).fire();
            return null;
        });
        waitFor(() -> !stored(patient, before).isEmpty(), 20000);
        Recording pre = stored(patient, before).get(0);
        // The first store leaves the recording SyncDelayed; after the post store the replacement
        // reads NotSynced.
        assertEquals(ERecordingSyncState.SyncDelayed, pre.getSynced());

        // the post session: the stored pre recording loaded, a post trial as the MVV recorder hands it on
        SpirometryData preData = (SpirometryData) new RecordingLoadTask(pre).loadRecording().getValue();
        // The post model is filled from the stored pre data, and its first pre-MVV trial and
        // measurement are reused as the post trial.
        SemaSpirometryModel post = new SemaSpirometryModel();
        onFx(() -> {
            post.fillModelWithSpirometryData(preData);
            post.addOriginSamples(ESpirometryStepType.Post_MVV, post.getPreMvvSamples().get(0));
            post.getPostMvvMeasurements().add(post.getPreMvvMeasurements().get(0));
            return null;
        });
        // The first state machine is stopped before a second one enters the same review with the
        // post model.
        onFx(stateMachine::stop);
        stateMachine = SpiroTestEnv.enter(ERecorderActivities.ReviewSpirometryMvv, new SpirometryMvvReviewActivity(), post);
        store(stateMachine);
        // known holds the earlier recordings plus pre, so the wait below counts only the
        // replacement.
        List<Recording> known = new ArrayList<>(before);
        known.add(pre);
        // Waits up to 20 s until a new recording exists and the pre recording is gone.
        waitFor(() -> !stored(patient, known).isEmpty() && new DatabaseRecordingService().getRecording(pre.getId()) == null, 20000);

        assertNull(new DatabaseRecordingService().getRecording(pre.getId()), "the pre recording is replaced");
        // the cleanup of the pre recording, its visit's only one, ran beside the store: visit and patient stay
        Thread.sleep(1000);
        assertNotNull(new DatabaseVisitService().getVisitByUID(pre.getVisit().getId()), "the visit is kept");
        assertNotNull(new DatabasePatientService().getPatientByUID(pre.getVisit().getPatient().getId()), "the patient is kept");
        // Exactly one recording beyond those stored before this test: the replacement of pre.
        List<Recording> again = stored(patient, before);
        assertEquals(1, again.size());
        assertEquals(ERecordingSyncState.NotSynced, again.get(0).getSynced());
        SpirometryData data = (SpirometryData) new RecordingLoadTask(again.get(0)).loadRecording().getValue();
        // The replacement holds one Post_MVV sample list and one Pre_MVV sample list.
        assertEquals(1, data.getStepMap().get(ESpirometryStepType.Post_MVV).getSampleLists().size(), "stored with its post trial");
        assertEquals(1, data.getStepMap().get(ESpirometryStepType.Pre_MVV).getSampleLists().size());
        onFx(stateMachine::stop);
    }

    /** The patient's stored spirometry recordings other than the given ones. */
    private static List<Recording> stored(String patient, List<Recording> without) {
        // Recordings without a visit are skipped, and exclusion compares ids, because each load
        // returns new instances.
        return SpiroTestEnv.stored(ERecordingType.Spirometry).stream()
                .filter(r -> r.getVisit() != null && patient.equals(r.getVisit().getPatient().getPatientId()))
                .filter(r -> without.stream().noneMatch(w -> w.getId().equals(r.getId()))).toList();
    }

    /** The review's model of a recorder's trials, as the program converts it. */
    private static SemaSpirometryModel review(ISpirometryModel recorded) throws Exception {
        // The recorder's model is written into fresh SpirometryData on the JavaFX thread and then
        // read back into a new review model.
        SpirometryData data = onFx(() -> recorded.fillSpirometryDataWithModel(new SpirometryData()));
        SemaSpirometryModel model = new SemaSpirometryModel();
        onFx(() -> {
            model.fillModelWithSpirometryData(data);
            model.newRecordingProperty().set(true);
            return null;
        });
        return model;
    }

    private static void store(StateMachine stateMachine) {
        // Queued with runLater and not awaited, because the store may open a dialog that the
        // caller must see and answer.
        Platform.runLater(() -> action(stateMachine.currentActivityProperty().get(), StoreSpirometryAction.KEY).handle(null));
    }

    private static ActivityAction action(Activity<?> activity, String key) {
        // Throws when the activity offers no action with that key.
        return activity.getActivityActions().stream().filter(a -> key.equals(a.getKey())).findFirst().orElseThrow();
    }

    private static DialogPane dialog() {
        // Returns the root of the first open window whose root is a DialogPane, or null when none
        // is open.
        return Window.getWindows().stream().filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null);
    }
}
