/*
 * Checks that the stage printout of the last 10 s turns the acquire model's rhythm, average beat,
 * ST measurements and test duration into a report step keyed by that duration, carrying the
 * recorder's patient. It also checks that the manual print action leaves a MANUAL event at the
 * same time. Both models are filled inside onFx, and the printer is subclassed only to capture the
 * report model it builds before printing.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.license.model.EOption;
import ch.schiller.recording.exercise.acquire.ExerciseEcgAcquireModel;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController.BeatAnalysis;
import ch.schiller.recording.exercise.report.EExerciseStageReport;
import ch.schiller.recording.exercise.report.IExerciseEcgReportModel;
import ch.schiller.semaft.activity.recording.exercise.ExerciseTestEnv;
import ch.schiller.semaft.settings.exerciseecg.ExerciseProtocolSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The printout of the last 10 s of a running test: its stage, average beat and ST level, and the event it leaves. */
class ExerciseStepPrinterTest {

    @Test
    void printoutOfTheLast10SecondsHoldsTheStageWithItsStLevelAndMarksTheTest() throws Exception {
        ExerciseTestEnv.start(EOption.ExerciseRecorder);
        ExerciseProtocolSettings.STAGE_PRINTOUT.set(EExerciseStageReport.LastStepRhythm2x6_25mm);
        ExerciseRecorderModel recorderModel = new ExerciseRecorderModel();
        ExerciseEcgAcquireModel acquireModel = new ExerciseEcgAcquireModel();
        IImmutableSampleList2D rhythm = ExerciseTestEnv.exerciseTest("EX-PRINT").getRhythmSampleList();
        // The average beat is built from this same rhythm at its detected R peaks, so the ST level
        // read back comes from the synthetic beats.
        IImmutableSampleList2D average = BeatAnalysis.averageBeat(rhythm, BeatAnalysis.detectRPeaks(rhythm));
        // Model properties are set inside onFx, which runs the block on the FX thread and hands
        // back its value, hence the return null.
        ExerciseTestEnv.onFx(() -> {
            recorderModel.patientIdProperty().set("EX-PRINT");
            acquireModel.last10sRhythmProperty().set(rhythm);
            acquireModel.last10sAverageProperty().set(average);
            acquireModel.last10sMeasurementsProperty().set(
                    BeatAnalysis.measureSt(average, List.of(EECGSignal.ECG_II, EECGSignal.ECG_V5), 60).cloneReadOnly());
            // 95 s is 95_000 ms: the key the stage is read under and the timestamp the manual
            // event must carry.
            acquireModel.testDurationProperty().set(Duration.ofSeconds(95));
            return null;
        });
        List<IExerciseEcgReportModel> printed = new ArrayList<>();
        // Captures the report model built from the same two models before the real print runs, so
        // the test inspects the printout's data rather than its output.
        ExerciseStepPrinter printer = new ExerciseStepPrinter(acquireModel, recorderModel) {
            @Override
            public void print() {
                printed.add(createReportModel(acquireModel, recorderModel));
                super.print();
            }
        };
        assertNotNull(printer.getStepPrintoutFormat());
        ExerciseTestEnv.onFx(() -> {
            printer.print();
            return null;
        });
        ExerciseStep stage = printed.get(0).getStepMap().get(95_000);
        assertEquals(rhythm, stage.getRhythmSampleList());
        // the synthetic beats carry an ST level of 0.1 mV
        double st = stage.getMeasurementMap().get(ELeadMeasurement.ST_AMPLITUDE.getSignalForLead(EECGSignal.ECG_V5)).getValueInBaseUnit();
        // 100e-6 V is 0.1 mV, checked to within 30 µV.
        assertEquals(100e-6, st, 30e-6);
        assertEquals("EX-PRINT", printed.get(0).getRecording().getVisit().getPatient().getPatientId());

        // the manual printout of the recorder leaves a manual event at the time of the test
        PrintLast10SecondsAction action = new PrintLast10SecondsAction(acquireModel, recorderModel);
        ExerciseTestEnv.onFx(() -> {
            action.handle(null);
            return null;
        });
        // Only an event that is both MANUAL and at 95_000 ms counts.
        assertTrue(acquireModel.getEvents().getEvents().stream()
                .anyMatch(e -> e.getType() == EEventType.MANUAL && e.getTimestamp() == 95_000));
    }
}
