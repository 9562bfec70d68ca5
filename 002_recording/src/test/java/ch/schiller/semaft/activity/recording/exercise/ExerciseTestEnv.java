/*
 * Shared setup for the recording tests. It extends RecordingTestEnv with the exercise services,
 * builds a synthetic exercise test, stores it through the review's saver and waits until the
 * database has it. start applies the licence on every call but registers services only on the
 * first call in the JVM. exerciseTest links patient, visit and recording and adds a 20 s rhythm
 * with two stages. store fills a model, saves it on the FX thread and then polls the patient
 * service. onFx and await run their work on the FX thread, by default with a 60 s limit.
 */
package ch.schiller.semaft.activity.recording.exercise;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseMedicationService;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.security.simple.ISecuritySubject;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.recording.exercise.report.ExerciseEcgReportModelConverter;
import ch.schiller.semaft.base.services.LoadReportRecordingFunction;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.semaft.activity.recording.exercise.review.ExerciseEcgSaver;
import ch.schiller.semaft.recording.RecordingTestEnv;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** Test helper: the recording parts' environment, an exercise test to store, the FX thread waited on for up to 60 s. */
public final class ExerciseTestEnv extends RecordingTestEnv {
    private ExerciseTestEnv() {
    }

    /** Starts everything once per test JVM; the licence grants the given options. */
    public static synchronized void start(EOption... options) throws Exception {
        // The licence is applied before the first-start check, so each test's options take effect
        // even when the services are already registered.
        useLicense(options);
        // firstStart is keyed by this class; every later call returns here without registering
        // again.
        if (!firstStart(ExerciseTestEnv.class)) {
            return;
        }
        standAlone("semaft-storage", "exercise");
        ServiceLookup.add(new DatabaseMedicationService());
        ServiceLookup.add(new DatabaseWorkItemService());
        // a physician logged in with every privilege
        ServiceLookup.add(proxy(ISecuritySubject.class,
                (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == String.class ? "tester" : null));
        privileges();
        // the program's state machine (back and store actions ask it) and a main window without a header
        ServiceLookup.add(new StateMachine(Set.of()));
        ServiceLookup.add(window(null));
        ServiceLookup.add(new ExerciseEcgReportModelConverter().withLoadRecordingFunction(new LoadReportRecordingFunction<>()));
    }

    /**
     * An exercise test as the recorder hands it on: patient, visit and recording with 20 s of
     * 12-lead ECG at 500 Hz, a beat every 800 ms (R of 1.5 mV, ST raised by 0.1 mV), two stages.
     */
    public static ExerciseEcgData exerciseTest(String patientId) {
        return exerciseTest(patientId, new ExerciseEcgData());
    }

    public static <T extends ExerciseEcgData> T exerciseTest(String patientId, T data) {
        Patient patient = new Patient();
        patient.setPatientId(patientId);
        patient.setLastname("Muster");
        Visit visit = new Visit();
        patient.addVisit(visit);
        Recording recording = new Recording();
        recording.setRecordingType(data.getRecordingType());
        // Starting five minutes back puts the recording in the past.
        recording.setStartTime(ZonedDateTime.now().minusMinutes(5));
        visit.addRecording(recording);
        List<EECGSignal> leads = List.of(EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_AVR, EECGSignal.ECG_AVL,
                EECGSignal.ECG_AVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2, EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6);
        // 10,000 samples at 500 Hz make the 20 s of ECG.
        int[][] values = new int[leads.size()][10_000];
        for (int i = 0; i < 10_000; i++) {
            // t cycles over 400 samples, which is 800 ms at 500 Hz, so there is one beat per
            // cycle.
            int t = i % 400;
            // A Gaussian peak centred at t = 100, 6 samples wide, gives 1500 at its top. At t =
            // 106 it gives 1500·e⁻¹ ≈ 551. Samples 116 to 199 add 100; at t = 120 the peak term is
            // about 0, so v = 100, the raised ST.
            int v = (int) (1500 * Math.exp(-Math.pow((t - 100) / 6.0, 2)) + (t > 115 && t < 200 ? 100 : 0));
            for (int s = 0; s < leads.size(); s++) {
                // Every lead gets the same value, so any lead shows the same beats.
                values[s][i] = v;
            }
        }
        MutableSampleArray2D rhythm = MutableSampleArray2D.createArray(
                new ISampleList2D.MetaData(SamplingFrequency._500HZ, leads, Resolution.ONE_MICRO), values);
        data.setRecording(recording);
        data.setLeadConfig(ELeadConfiguration.Standard12);
        // The data keeps a read-only clone, while the mutable array stays local as the source for
        // the stage slices.
        data.setRhythmSampleList(rhythm.cloneReadOnly());
        SortedMap<Integer, ExerciseStep> steps = new TreeMap<>();
        // The first stage takes samples 0 to 5000 and the second 5000 to 10,000; both use the
        // first 500 samples, one second, as their average.
        steps.put(0, new ExerciseStep(copy(rhythm, 0, 5000), copy(rhythm, 0, 500)));
        steps.put(10_000, new ExerciseStep(copy(rhythm, 5000, 10_000), copy(rhythm, 0, 500)));
        data.setStepMap(steps);
        return data;
    }

    /** Stores the exercise test as the review does and returns the stored recording. */
    public static Recording store(String patientId) throws Exception {
        return store(exerciseTest(patientId));
    }

    public static Recording store(ExerciseEcgData data) throws Exception {
        // Requires the recording to hang on a visit with a patient; the chain throws otherwise.
        String patientId = data.getRecording().getVisit().getPatient().getPatientId();
        SemaExerciseEcgModel model = onFx(SemaExerciseEcgModel::new);
        onFx(() -> {
            model.fillModelWithExerciseEcgData(data);
            new ExerciseEcgSaver(model).save(false, false, false);
            return null;
        });
        // The save is not awaited, so the database is polled every 100 ms for up to 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (storedRecording(patientId) == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // Returns null on timeout; otherwise it reloads the recording by id through
        // DatabaseRecordingService.
        return storedRecording(patientId) == null ? null : new DatabaseRecordingService().getRecording(storedRecording(patientId).getId());
    }

    /** The first recording of the first visit of the stored patient, or null. */
    public static Recording storedRecording(String patientId) {
        Patient patient = new DatabasePatientService().getPatientByPatientID(patientId);
        // The checks short-circuit: an unknown patient, no visits or an empty first visit all give
        // null.
        return patient == null || patient.getVisits().isEmpty() || patient.getVisits().get(0).getRecordings().isEmpty()
                ? null : patient.getVisits().get(0).getRecordings().get(0);
    }

    private static IImmutableSampleList2D copy(MutableSampleArray2D rhythm, int from, int to) {
        return ExerciseEcgDataController.BeatAnalysis.copy(rhythm, from, to);
    }

    public static <T> T onFx(Callable<T> action) throws Exception {
        // The 60 is the time limit for the inherited onFx, the 60 s of the class comment.
        return onFx(action, 60);
    }

    /** Waits until the condition, checked on the FX thread, holds; false after the timeout. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // The condition runs on the FX thread, so it may read FX properties. A condition that
            // becomes true just after the last check still yields false.
            if (onFx(condition::getAsBoolean)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
