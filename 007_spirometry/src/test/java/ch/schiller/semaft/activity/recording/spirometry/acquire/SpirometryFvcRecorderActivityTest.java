/*
 * Tests the FVC recorder against the simulated spirometer. Two tests use the single FVC trial that
 * SpiroTestEnv records once and caches: one checks its computed values, the review navigation and
 * the reference pane, and the other checks the criteria pane after a restart. A third test drives
 * its own recorder through a short blow to check that the trial no longer counts as running when
 * the recorder navigates away.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.onFx;
import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.license.model.EOption;
import ch.schiller.recording.spiro.ui.ReferenceMeasurementPane;
import ch.schiller.recording.spiro.ui.TestCriteriaPane;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv;
import ch.schiller.semaft.recording.RecordingTestEnv.TestNavigator;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderActivity;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderModel;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The FVC recorder: a trial from the simulated spirometer, its values computed, then the review. */
class SpirometryFvcRecorderActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        // Only the environment starts here; the trial is recorded on the first call to recordedFvc
        // and then shared by the tests of this class.
        SpiroTestEnv.start(EOption.SpiroRecorder);
    }

    @Test
    void aTrialOfOneBreathingCycleGivesItsFvcAndOpensTheReview() throws Exception {
        SpirometryFvcRecorderModel model = SpiroTestEnv.recordedFvc();
        TestNavigator navigator = SpiroTestEnv.FVC_NAVIGATOR;

        waitFor(() -> navigator.targets.contains(ERecorderActivities.ReviewSpirometryFvc), 10000);
        // The one recorded breathing cycle yields exactly one pre-FVC sample set.
        assertEquals(1, onFx(() -> model.getPreFvcSamples().size()));
        IImmutableMeasurementSet values = onFx(() -> model.getPreFvcMeasurements().get(0));
        // The stored values are scaled before checking: the FVC is divided by 1000, so a stored
        // 4500 reads as 4.5 l, and the FEV1/FVC ratio is divided by 10, so 820 reads as 82 %.
        double fvc = values.get(ENumericSignal.SPIRO_FVC).getValue() / 1000.0;
        double ratio = values.get(ENumericSignal.SPIRO_FEV1_0_FVC_RAT).getValue() / 10.0;
        // The tolerance accepts any FVC between 4.2 and 4.8 l.
        assertTrue(Math.abs(fvc - 4.5) < 0.3, "FVC of the simulated 4.5 l blow: " + fvc);
        assertTrue(ratio > 60 && ratio < 95, "FEV1/FVC: " + ratio);
        // 25 % of the FVC expired 0.19 s after the start of the blow, 75 % at 0.94 s
        assertEquals(3.0, values.get(ENumericSignal.SPIRO_FEF25_75_PCT).getValueInBaseUnit(), 0.1, "FEF25-75 of the simulated blow");
        // half the FVC expired 0.41 s after the start of the blow, at a flow of 3.7 l/s
        assertEquals(3.7, values.get(ENumericSignal.SPIRO_MEF50_PCT).getValueInBaseUnit(), 0.1, "MEF50 of the simulated blow");
        // the pane under the chart: the predicted FVC of the patient, as its gender and height come in
        onFx(() -> { model.genderProperty().set(EGender.Male); model.recordingHeightProperty().set(178); return null; });
        // The pane is found by its style class in the recorder's current view, and its labels come
        // as name then value, so the value is the label right after "FVC [l]".
        List<String> texts = onFx(() -> ((ReferenceMeasurementPane) SpiroTestEnv.RECORDERS.get(ESpirometryStepType.Pre_FVC).getCurrentView().getNode()
                .lookup(".reference-measurement-pane")).getChildren().stream().map(n -> ((Label) n).getText()).collect(Collectors.toList()));
        // The expected text is the reference binding formatted with %.2f in the default locale, so
        // it must match the pane's own formatting.
        assertEquals(String.format("%.2f", onFx(() -> model.fvcReferenceBinding().get())), texts.get(texts.indexOf("FVC [l]") + 1));
    }

    @Test
    void theNextTestStartsWithoutTheCriteriaOfTheLastTrial() throws Exception {
        SpiroTestEnv.recordedFvc();
        // RECORDERS holds this activity only because recordedFvc, called above, stored it there.
        SpirometryFvcRecorderActivity activity = (SpirometryFvcRecorderActivity) SpiroTestEnv.RECORDERS.get(ESpirometryStepType.Pre_FVC);
        Callable<List<String>> criteria = () -> onFx(() -> ((TestCriteriaPane) activity.getCurrentView().getNode().lookup(".test-criteria-pane"))
                .getChildren().stream().map(n -> ((Label) n).getText()).collect(Collectors.toList()));
        // The recorded trial has left at least one criterion marked "OK".
        assertTrue(criteria.call().contains("OK"), "the recorded trial's criteria: " + criteria.call());
        // the recorder stopped (as the state machine does on leaving it) and started again for the next test, before any blow
        onFx(() -> { activity.performPause(); activity.performStop(); activity.performStart(); activity.performResume(); return null; });
        // After the restart every criterion is back to its empty value, with none carried over
        // from the recorded trial.
        assertEquals(List.of("Start of test", "--", "Forced expiration time", "0.0 s", "--", "End of test volume", "0.000 l", "--"), criteria.call());
    }

    @Test
    void stopOpensTheReviewWithoutCountingAsARunningTrial() throws Exception {
        // Prepares the devices, as record does for the shared trials, because this test builds its
        // own recorder.
        SpiroTestEnv.devices();
        // the state machine stops the recorder when it leaves for the review; a trial still running there asks to cancel it
        List<Boolean> runningWhenLeft = new CopyOnWriteArrayList<>();
        SpirometryFvcRecorderActivity activity = new SpirometryFvcRecorderActivity();
        Navigator navigator = new Navigator() {
            // The running flag is sampled at the moment the recorder navigates, so the list shows
            // whether a trial was still running when it left.
            public boolean navigateToActivity(ActivityType type) { runningWhenLeft.add(activity.getDataController().runningProperty().get()); return true; }
            public boolean navigateBack() { return true; }
            public boolean navigateTo(ViewType viewType) { return true; }
        };
        SpirometryFvcRecorderModel model = SpiroTestEnv.fill(new SpirometryFvcRecorderModel(), ERecordingType.Spirometry);
        ActivityAction start = onFx(() -> {
            model.eventsProperty().set(SpiroTestEnv.fill(new SpirometryRecorderModel(), ERecordingType.Spirometry).createEventList());
            model.stepTypeProperty().set(ESpirometryStepType.Pre_FVC);
            activity.performCreate(model, navigator);
            activity.performStart();
            activity.performResume();
            return activity.getActivityActions().stream().filter(a -> StartTrialAction.KEY.equals(a.getKey())).findFirst().orElseThrow();
        });
        waitFor(() -> !start.isDisabled(), 10000);
        onFx(() -> { start.handle(null); return null; });
        // A one-second blow is enough here because only the navigation is checked, not the
        // computed values.
        Thread.sleep(1000);
        onFx(() -> { start.handle(null); return null; });
        // Exactly one navigation took place, and the data controller had already stopped running
        // by then.
        assertEquals(List.of(false), runningWhenLeft);
    }
}
