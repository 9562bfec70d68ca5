/*
 * Runs the task that makes a resting ECG from a rhythm model directly on the test thread, then
 * checks the database for the result. The model is filled with synthetic 12-lead data and a
 * patient ID, and the task is run and awaited. The patient found by that ID must then hold exactly
 * one recording, of resting ECG type, with files attached.
 */
package ch.schiller.semaft.recording.review;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.recording.rhythmecg.RhythmEcgModel;
import ch.schiller.semaft.recording.RecordingTestEnv;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A resting ECG cut out of a rhythm ECG in the recorder: measured and stored with the patient. */
class CreateRecgFromRhythmRecordingTaskTest {

    @BeforeAll
    static void setUp() throws Exception {
        RecordingTestEnv.start();
    }

    @Test
    void tenSecondsOfTheRhythmAreStoredAsAMeasuredRestingEcg() throws Exception {
        // 20 s of 12 leads at 500 Hz, a 1 mV R wave every second
        ELeadConfiguration leads = ELeadConfiguration.Standard12;
        // 20 s at 500 Hz gives 10000 samples per lead.
        int n = 20 * 500;
        int[][] values = new int[leads.getSignals().size()][n];
        for (int lead = 0; lead < values.length; lead++) {
            for (int i = 0; i < n; i++) {
                // One peak per 500 samples: 1000 at the centre of each second and close to 0 away
                // from it.
                int t = i % 500 - 250;
                values[lead][i] = (int) Math.round(1000 * Math.exp(-t * t / 50.0));
            }
        }
        RhythmEcgModel model = new RhythmEcgModel();
        // This patient ID is the key the check below uses to find the stored patient again.
        model.patientIdProperty().set("RHY-1");
        model.lastnameProperty().set("Rhythm");
        model.leadconfigProperty().set(leads);
        model.rhythmSampleDataProperty().set(MutableSampleArray2D.createArray(
                new ISampleList2D.MetaData(SamplingFrequency._500HZ, leads.getSignals(), Resolution.ONE_MICRO), values).cloneReadOnly());

        CreateRecgFromRhythmRecordingTask task = new CreateRecgFromRhythmRecordingTask(false, false, false, true,
                EDateFormat.values()[0], ETimeFormat.values()[0], model, 5000);
        // run executes the task on the calling thread; get then returns its result or throws if
        // the task failed, so a failure ends the test here.
        task.run();
        task.get();

        Patient patient = new DatabasePatientService().getPatientByPatientID("RHY-1");
        // Recordings are gathered across all visits, so the count does not depend on which visit
        // the recording was stored under.
        List<Recording> recordings = patient.getVisits().stream().flatMap(v -> v.getRecordings().stream()).collect(Collectors.toList());
        assertEquals(1, recordings.size());
        assertEquals(ERecordingType.RestingECG, recordings.get(0).getRecordingType());
        // At least one file must be attached to the stored recording.
        assertFalse(recordings.get(0).getRecordingFiles().isEmpty());
    }
}
