/*
 * Drives the resting recorder activity against the simulated ECG device of RestingTestEnv. The
 * tests cover resting and rhythm acquisition, navigation to the matching review, the session lock
 * during and after a recording, a leave dialog that stays open while an acquisition ends, and the
 * ETM Sport action. Activities are created on the FX thread through create, start and resume, and
 * every case waits until the device runs before it touches an action. Calls that open a dialog go
 * through Platform.runLater so that the test thread stays free to find the dialog and press its
 * button. One case swaps the StateMachine and the model factory in ServiceLookup, and later tests
 * see that swap.
 */
package ch.schiller.semaft.activity.recording.restingecg.acquire;

import static ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv.onFx;
import static ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.security.simple.SimpleSecuritySubject;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.SSOToken;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.realm.AbstractRealm;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgGeneralSettings;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.semaft.activity.recording.restingecg.review.RestingEcgReviewActivity;
import ch.schiller.semaft.recording.RecordingTestEnv.TestNavigator;
import ch.schiller.semaft.recording.acquire.ManualEventAction;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;
import ch.schiller.ui.workflow.statemachine.IWorkflowDataModelFactory;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.ui.workflow.statemachine.Transition;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The resting recorder: live ECG from the simulated device, acquire, then the review with the measured ECG; rhythm with a manual event. */
class RestingRecorderActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        // The licence holds only the resting recorder and ETM Sport options, and the devices are
        // started before any activity is created.
        RestingTestEnv.start(EOption.RestingRecorder, EOption.ETMSport);
        RestingTestEnv.devices();
    }

    @Test
    void acquireMeasuresTenSecondsFromTheSimulatedDeviceAndOpensTheReview() throws Exception {
        TestNavigator navigator = new TestNavigator();
        RestingRecorderModel model = RestingTestEnv.fill(new RestingRecorderModel(), ERecordingType.RestingECG);
        RestingRecorderActivity activity = start(model, navigator);
        ActivityAction acquire = action(activity, AcquireRestingEcgAction.KEY);
        // The acquire action is usable as soon as the device runs, with no other step first.
        assertTrue(onFx(() -> !acquire.isDisabled()));
        onFx(() -> { acquire.handle(null); return null; });

        // Acquisition takes the ten-second measurement plus its analysis, so the test allows up to
        // 40 s before the navigator gets the review as a target.
        waitFor(() -> navigator.targets.contains(ERecorderActivities.ReviewRestingEcg), 40000);
        assertEquals(ERecorderActivities.ReviewRestingEcg, navigator.targets.get(navigator.targets.size() - 1));
        IRestingEcgModel ecg = model.getRestingEcgModel();
        assertNotNull(ecg.rhythmSampleDataProperty().get());
        assertNotNull(ecg.averageSampleDataProperty().get());
        int heartRate = ecg.measurementsProperty().get().get(ECalculatedSignal.ETM_HR).getValue();
        // The bounds are exclusive, so any rate from 51 to 99 passes for the simulated ECG of
        // about 70 bpm.
        assertTrue(heartRate > 50 && heartRate < 100, "heart rate of the simulated ~70 bpm ECG: " + heartRate);
        // the header's device line: the model and serial number of the device it was recorded with
        assertEquals("SimuDevice", ecg.deviceModelProperty().get());
        // The serial number comes from the running device's unique id rather than a fixed string.
        assertEquals(DataDevices.getInstance().getEcgDevice().getDeviceId().getUniqueId(), ecg.serialNrProperty().get());
        // performStop returns true here because no recording is still running.
        assertTrue(onFx(() -> activity.performStop()));
    }

    @Test
    void rhythmRecordsForTheSetDurationWithAManualEventAndOpensTheRhythmReview() throws Exception {
        // Both settings must be set before the activity starts: the duration dialog is skipped and
        // 11 s is used directly.
        RhythmEcgGeneralSettings.SHOW_RHYTHM_ECG_TIME_DIALOG.set(false);
        RhythmEcgGeneralSettings.RHYTHM_ECG_RECORDING_DURATION.set(11);
        TestNavigator navigator = new TestNavigator();
        RestingRecorderModel model = RestingTestEnv.fill(new RestingRecorderModel(), ERecordingType.RestingRhythm);
        // rhythm recording is offered with the normal interpretation algorithm
        onFx(() -> { model.interpretationAlgorithmProperty().set(EInterpretationAlgorithm.Normal); return null; });
        RestingRecorderActivity activity = start(model, navigator);
        ActivityAction rhythm = action(activity, AcquireRhythmEcgAction.KEY);
        // The rhythm action becomes visible and usable only after the device runs and the
        // algorithm is Normal.
        waitFor(() -> !rhythm.isDisabled() && rhythm.isVisible(), 10000);
        onFx(() -> { rhythm.handle(null); return null; });
        // while it records, the user notes a manual event in the event dialog
        ActivityAction event = action(activity, ManualEventAction.KEY);
        waitFor(() -> event.isVisible() && !event.isDisabled(), 5000);
        // The two-second wait puts the event at 1000 ms or later, which the timestamp check below
        // requires.
        Thread.sleep(2000);
        // Handling the event opens a dialog, so it goes through runLater instead of onFx, which
        // would wait for its result.
        Platform.runLater(() -> event.handle(null));
        waitFor(() -> dialogPane() != null, 5000);
        onFx(() -> {
            ((ComboBox<?>) dialogPane().lookup(".combo-box")).getEditor().setText("Chest pain");
            ((Button) dialogPane().lookupButton(ButtonType.OK)).fire();
            return null;
        });

        waitFor(() -> navigator.targets.contains(ERecorderActivities.ReviewRhythmEcg), 40000);
        IImmutableSampleList2D samples = model.getRhythmEcgModel().rhythmSampleDataProperty().get();
        assertNotNull(samples);
        // Duration is the sample count divided by the frequency; 5500 samples at 500 Hz give 11 s.
        double seconds = samples.getSampleCount() / samples.getMetaData().getSamplingFrequency().getHertz();
        // The range of 10 s to 12.5 s allows for the start and end of the 11 s recording.
        assertTrue(seconds >= 10 && seconds <= 12.5, "recorded " + seconds + " s");
        List<Event> manual = model.getRhythmEcgModel().latestEventListProperty().get().getEvents(EEventType.MANUAL);
        assertEquals(1, manual.size());
        assertEquals("Chest pain", ((StringEvent) manual.get(0)).getText());
        // The timestamp is in milliseconds from the recording's start, so it must also lie before
        // seconds * 1000.
        assertTrue(manual.get(0).getTimestamp() >= 1000 && manual.get(0).getTimestamp() < seconds * 1000, "at " + manual.get(0).getTimestamp());
        assertTrue(onFx(() -> activity.performStop()));
    }

    @Test
    void anIdleRecorderIsLockedFromAThreadOtherThanTheFxThread() throws Exception {
        RestingRecorderActivity activity = start(RestingTestEnv.fill(new RestingRecorderModel(), ERecordingType.RestingECG), new TestNavigator());
        // an acquisition begun and cancelled: the recording service has run once, as after any acquisition
        ActivityAction acquire = action(activity, AcquireRestingEcgAction.KEY);
        // The first call starts an acquisition and the second cancels it, so the recording service
        // has run once and is idle again.
        onFx(() -> { acquire.handle(null); acquire.handle(null); return null; });
        // Locking is checked only after the running flag has dropped, or the recording would still
        // block it.
        waitFor(() -> !((AcquireRestingEcgAction) acquire).recordingRunningProperty().get(), 5000);
        SimpleSecuritySubject subject = loggedIn();

        // from the test's thread, as the inactivity checker does from its own: the recorder's lock preventer is asked
        assertTrue(subject.lock());
        assertTrue(subject.isLocked());
        assertTrue(onFx(() -> activity.performStop()));
    }

    @Test
    void aStopDeclinedDuringARecordingKeepsTheLockOff() throws Exception {
        RestingRecorderActivity activity = start(RestingTestEnv.fill(new RestingRecorderModel(), ERecordingType.RestingECG), new TestNavigator());
        ActivityAction acquire = action(activity, AcquireRestingEcgAction.KEY);
        onFx(() -> { acquire.handle(null); return null; });
        // Back while it records, Cancel in the dialog: the recording goes on
        Platform.runLater(activity::performStop);
        waitFor(() -> dialogPane() != null, 5000);
        // Cancel declines the stop, so the activity and its recording stay active.
        onFx(() -> { ((Button) dialogPane().lookupButton(ButtonType.CANCEL)).fire(); return null; });
        SimpleSecuritySubject subject = loggedIn();

        // While the recording runs, lock() returns false and the subject stays unlocked.
        assertFalse(subject.lock());
        assertTrue(onFx(() -> ((AcquireRestingEcgAction) acquire).recordingRunningProperty().get()));
        // A second press cancels the acquisition, so performStop can then return true without a
        // dialog.
        onFx(() -> { acquire.handle(null); return null; });
        waitFor(() -> !((AcquireRestingEcgAction) acquire).recordingRunningProperty().get(), 5000);
        assertTrue(onFx(() -> activity.performStop()));
    }

    @Test
    void aRecordingEndedWhileTheBackDialogIsOpenOpensItsReviewAfterCancel() throws Exception {
        endedWhileTheDialogIsOpenThenCancel((stateMachine, back) -> back.handle(null));
    }

    @Test
    void aRecordingEndedWhileTheStopDialogIsOpenOpensItsReviewAfterCancelAndTheStopIsDeclined() throws Exception {
        // the state machine's stop, as Exit, Logout, closing the window and the unlock dialog ask it
        AtomicReference<Boolean> stopped = new AtomicReference<>();
        // Keeps what stop() returned so the assertion can read it after the helper has finished.
        endedWhileTheDialogIsOpenThenCancel((stateMachine, back) -> stopped.set(stateMachine.stop()));
        // Cancel declined the stop, so stop() returned false instead of leaving the recorder.
        assertEquals(false, stopped.get());
    }

    /** The recorder and the resting review in a StateMachine: {@code leave} asked during an acquisition, its dialog left open until the acquisition has succeeded, Cancel: ends in the review with that recording. */
    private static void endedWhileTheDialogIsOpenThenCancel(BiConsumer<StateMachine, ActivityAction> leave) throws Exception {
        RestingRecorderModel model = RestingTestEnv.fill(new RestingRecorderModel(), ERecordingType.RestingECG);
        SemaRestingEcgModel reviewModel = new SemaRestingEcgModel();
        RestingRecorderActivity recorder = new RestingRecorderActivity();
        RestingEcgReviewActivity review = new RestingEcgReviewActivity();
        // the transitions out of the recorder: Back to the initial activity (the recorder itself in RestingTestEnv), and to the review, which gets the recording
        IActivityModelConverter<RestingRecorderModel, SemaRestingEcgModel> converter = (in, out) -> {
            // The review gets a copy of the recorded data and the display filter, which is what
            // the heart-rate comparison below relies on.
            out.fillModelWithRestingEcgData(in.getRestingEcgModel().fillRestingEcgDataWithModel(new RestingEcgData()));
            out.displayFilterProperty().set(in.displayFilterProperty().get());
        };
        StateMachine stateMachine = new StateMachine(Set.of(new Transition(ERecorderActivities.RestingRecorder, ERecorderActivities.RestingRecorder),
                new Transition(ERecorderActivities.RestingRecorder, ERecorderActivities.ReviewRestingEcg, converter, false, false)));
        onFx(() -> {
            // Every StateMachine and model factory registered earlier is removed, so lookups find
            // only these; they stay registered after this test.
            ServiceLookup.lookupAll(StateMachine.class).forEach(ServiceLookup::remove);
            ServiceLookup.add(stateMachine);
            ServiceLookup.lookupAll(IWorkflowDataModelFactory.class).forEach(ServiceLookup::remove);
            // The factory hands the recorder the filled model and gives every other activity type
            // the review model.
            ServiceLookup.add((IWorkflowDataModelFactory) t -> t == ERecorderActivities.RestingRecorder ? model : reviewModel);
            // Starting and setting the initial type happen on the FX thread in this order, and
            // Back's self-transition resolves through that type.
            stateMachine.start(ERecorderActivities.RestingRecorder, List.of(recorder, review));
            stateMachine.initialActivityTypeProperty().set(ERecorderActivities.RestingRecorder);
            return null;
        });
        waitFor(() -> DataDevices.getInstance().getEcgDevice() != null && DataDevices.getInstance().isRunning(), 20000);
        ActivityAction acquire = action(recorder, AcquireRestingEcgAction.KEY);
        ActivityAction back = action(recorder, BackAction.KEY);
        onFx(() -> { acquire.handle(null); return null; });
        // Back or the stop while it records; the dialog is left open until the acquisition has succeeded (its handler asks for the review)
        Platform.runLater(() -> leave.accept(stateMachine, back));
        waitFor(() -> dialogPane() != null, 5000);
        // The acquire action's style class switches to the navigation one once the acquisition has
        // succeeded; this is the sign that the recording ended under the open dialog.
        waitFor(() -> acquire.getStyleClass().contains("navigation-restingecg-action"), 40000);
        // Re-checked on the FX thread: the dialog must still be open at the moment the acquisition
        // has ended.
        assertTrue(onFx(() -> dialogPane() != null && acquire.getStyleClass().contains("navigation-restingecg-action")));
        // Cancel must still lead to the review with the recording that ended meanwhile.
        onFx(() -> { ((Button) dialogPane().lookupButton(ButtonType.CANCEL)).fire(); return null; });

        waitFor(() -> stateMachine.currentActivityProperty().get() == review, 10000);
        assertSame(review, onFx(() -> stateMachine.currentActivityProperty().get()));
        assertNotNull(onFx(() -> reviewModel.rhythmSampleDataProperty().get()));
        // The same heart rate on both sides shows that the converter passed on this recording and
        // not an empty one.
        assertEquals(model.getRestingEcgModel().measurementsProperty().get().get(ECalculatedSignal.ETM_HR).getValue(),
                onFx(() -> reviewModel.measurementsProperty().get().get(ECalculatedSignal.ETM_HR).getValue()));
        // With the review current and nothing recording, stop() returns true and ends the state
        // machine.
        assertTrue(onFx(stateMachine::stop));
    }

    /** "tester" logged in through a realm of its own. */
    private static SimpleSecuritySubject loggedIn() throws Exception {
        AbstractRealm realm = new AbstractRealm("tester", 0) {
            // Builds the authentication info for "tester" from whatever username/password token it
            // gets; SSO tokens get null.
            protected AuthenticationInfo getAuthenticationInfo(UsernamePasswordToken token) { return createAuthenticationInfo(token, "tester", null, null); }
            protected AuthenticationInfo getAuthenticationInfo(SSOToken token) { return null; }
        };
        // The realm is registered only for the login and removed straight after, so it does not
        // remain in the lookup.
        ServiceLookup.add(realm);
        SimpleSecuritySubject subject = new SimpleSecuritySubject();
        subject.login(new UsernamePasswordToken("tester", "secret"));
        ServiceLookup.remove(realm);
        return subject;
    }

    private static RestingRecorderActivity start(RestingRecorderModel model, TestNavigator navigator) throws Exception {
        RestingRecorderActivity activity = onFx(() -> {
            RestingRecorderActivity a = new RestingRecorderActivity();
            a.performCreate(model, navigator);
            a.performStart();
            a.performResume();
            return a;
        });
        // The device is started in setUp, yet each activity still waits for it to run, up to 20 s.
        waitFor(() -> DataDevices.getInstance().getEcgDevice() != null && DataDevices.getInstance().isRunning(), 20000);
        return activity;
    }

    @Test
    void theEtmSportActionRecordsWithTheAthleteAlgorithm() throws Exception {
        RestingRecorderModel model = RestingTestEnv.fill(new RestingRecorderModel(), ERecordingType.RestingECG);
        RestingRecorderActivity activity = start(model, new TestNavigator());
        ActivityAction sport = action(activity, EtmSportAction.KEY);
        // The ETM Sport action becomes usable only after the device runs, hence the wait.
        waitFor(() -> !sport.isDisabled(), 10000);
        onFx(() -> { sport.handle(null); return null; });

        // the review then offers the athlete view (RestingEcgReviewActivityTest)
        assertEquals(EInterpretationAlgorithm.Athlete2017, onFx(() -> model.interpretationAlgorithmProperty().get()));
        assertTrue(onFx(() -> activity.performStop()));
    }

    private static DialogPane dialogPane() {
        // Returns the first showing window whose scene root holds a node styled dialog-pane, or
        // null, so waitFor can poll until a dialog appears.
        return Window.getWindows().stream().filter(Window::isShowing).map(w -> w.getScene().getRoot().lookup(".dialog-pane"))
                .filter(DialogPane.class::isInstance).map(DialogPane.class::cast).findFirst().orElse(null);
    }

    private static ActivityAction action(RestingRecorderActivity activity, String key) throws Exception {
        // Runs on the FX thread and throws NoSuchElementException when the activity has no action
        // with that key.
        return onFx(() -> activity.getActivityActions().stream().filter(a -> key.equals(a.getKey())).findFirst().orElseThrow());
    }
}
