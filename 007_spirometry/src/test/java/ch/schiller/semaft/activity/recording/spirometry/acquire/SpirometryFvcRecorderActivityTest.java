package ch.schiller.semaft.activity.recording.spirometry.acquire;

import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.onFx;
import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.license.model.EOption;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv;
import ch.schiller.semaft.recording.RecordingTestEnv.TestNavigator;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The FVC recorder: a trial from the simulated spirometer, its values computed, then the review. */
class SpirometryFvcRecorderActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        SpiroTestEnv.start(EOption.SpiroRecorder);
    }

    @Test
    void aTrialOfOneBreathingCycleGivesItsFvcAndOpensTheReview() throws Exception {
        SpirometryFvcRecorderModel model = SpiroTestEnv.recordedFvc();
        TestNavigator navigator = SpiroTestEnv.FVC_NAVIGATOR;

        waitFor(() -> navigator.targets.contains(ERecorderActivities.ReviewSpirometryFvc), 10000);
        assertEquals(1, onFx(() -> model.getPreFvcSamples().size()));
        IImmutableMeasurementSet values = onFx(() -> model.getPreFvcMeasurements().get(0));
        double fvc = values.get(ENumericSignal.SPIRO_FVC).getValue() / 1000.0;
        double ratio = values.get(ENumericSignal.SPIRO_FEV1_0_FVC_RAT).getValue() / 10.0;
        assertTrue(Math.abs(fvc - 4.5) < 0.3, "FVC of the simulated 4.5 l blow: " + fvc);
        assertTrue(ratio > 60 && ratio < 95, "FEV1/FVC: " + ratio);
    }
}
