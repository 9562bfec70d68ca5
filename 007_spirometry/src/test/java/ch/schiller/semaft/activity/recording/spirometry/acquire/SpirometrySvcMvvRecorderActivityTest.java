/*
 * Tests the SVC and MVV recorders on trials that SpiroTestEnv records once from the simulated
 * spirometer. Each test waits for navigation to its review, then checks that there is one sample
 * set and that the computed values are within tolerances derived from the simulated breathing. The
 * SVC test also checks that the recorder's chart drew every sample.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.onFx;
import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.license.model.EOption;
import ch.schiller.recording.spiro.chart.VtChart;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SVC and MVV recorders: a trial from the simulated spirometer, its value computed, then the review. */
class SpirometrySvcMvvRecorderActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        SpiroTestEnv.start(EOption.SpiroRecorder);
    }

    @Test
    void aSlowTrialGivesTheVitalCapacityAndOpensTheSvcReview() throws Exception {
        var model = SpiroTestEnv.recordedSvc();

        waitFor(() -> SpiroTestEnv.SVC_NAVIGATOR.targets.contains(ERecorderActivities.ReviewSpirometrySvc), 10000);
        assertEquals(1, onFx(() -> model.getPreSvcSamples().size()));
        // The SVC is stored so that dividing by 1000 gives litres, for example 4500 reads as 4.5.
        double vc = onFx(() -> model.getPreSvcMeasurements().get(0).get(ENumericSignal.SPIRO_SVC).getValue()) / 1000.0;
        assertTrue(Math.abs(vc - 4.5) < 0.3, "VC of the simulated 4.5 l breath: " + vc);
        // the 4.5 l breathed out from the 3.3 l breathed in from rest
        assertEquals(1.2, onFx(() -> model.getPreSvcMeasurements().get(0).get(ENumericSignal.SPIRO_ERV).getValueInBaseUnit()), 0.05, "ERV");
        // the recorder's chart drew the trial as it came
        VtChart chart = onFx(() -> (VtChart) SpiroTestEnv.RECORDERS.get(ESpirometryStepType.Pre_SVC).getCurrentView().getNode()
                .lookup(".spirometry-chart"));
        int samples = onFx(() -> model.getPreSvcSamples().get(0).getSampleCount());
        // The chart may still be drawing, so the test waits until it holds one series with one
        // point per recorded sample.
        waitFor(() -> chart.getData().size() == 1 && chart.getData().get(0).getData().size() == samples, 5000);
        assertEquals(samples, onFx(() -> chart.getData().get(0).getData().size()));
    }

    @Test
    void fastDeepBreathsGiveTheMvvAndOpenTheMvvReview() throws Exception {
        var model = SpiroTestEnv.recordedMvv();

        waitFor(() -> SpiroTestEnv.MVV_NAVIGATOR.targets.contains(ERecorderActivities.ReviewSpirometryMvv), 10000);
        assertEquals(1, onFx(() -> model.getPreMvvSamples().size()));
        double mvv = onFx(() -> model.getPreMvvMeasurements().get(0).get(ENumericSignal.SPIRO_MVV).getValue()) / 1000.0;
        // A 1.2 s breath cycle means 60 / 1.2 = 50 breaths a minute, and 50 breaths of 2 l give
        // 100 l/min, accepted within 8 l/min.
        assertTrue(Math.abs(mvv - 100) < 8, "MVV of 2 l breaths every 1.2 s, l/min: " + mvv);
        // The respiratory rate must be the same 50 breaths a minute, within 0.5.
        assertEquals(50, onFx(() -> model.getPreMvvMeasurements().get(0).get(ENumericSignal.SPIRO_MVV_RR).getValueInBaseUnit()), 0.5, "RR");
    }
}
