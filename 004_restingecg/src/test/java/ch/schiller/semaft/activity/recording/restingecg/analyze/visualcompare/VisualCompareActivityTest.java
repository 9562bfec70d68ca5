/*
 * Opens a Visual Compare activity with the stored resting ECG in its main model, then selects a
 * recording for comparison and checks that it loads read-only beside the main one. The model is
 * built on the FX thread and the activity entered through RestingTestEnv, and loading is awaited
 * with waitFor. Uncaught FX exceptions are collected through the whole run, including clearing the
 * selection and stopping, and must be none.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare;

import static ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv.onFx;
import static ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Visual compare: an earlier stored resting ECG of the patient is loaded beside the main one, read-only. */
class VisualCompareActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        RestingTestEnv.start(EOption.RestingRecorder);
    }

    @Test
    void selectingAnEarlierRecordingLoadsItReadOnlyBesideTheMainOne() throws Exception {
        RestingEcgData data = RestingTestEnv.recordedEcg();
        // Stores the recorded ECG only if the database does not hold it yet.
        if (new DatabaseRecordingService().getRecording(data.getRecording().getId()) == null) {
            new DatabaseRecordingService().storeRecording(data.getRecording(), data);
        }
        VisualCompareModel model = onFx(() -> {
            VisualCompareModel m = new VisualCompareModel();
            m.getMainRestingEcgModel().fillModelWithRestingEcgData(data);
            return m;
        });
        // what would reach the user as an error window on opening and leaving
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // The handler is installed on the FX thread itself, so exceptions thrown there land in the
        // list instead of reaching the user as an error window.
        onFx(() -> { Thread.currentThread().setUncaughtExceptionHandler((t, e) -> errors.add(e)); return null; });
        StateMachine stateMachine = RestingTestEnv.enter(EVisualCompareActivities.VisualCompare, new VisualCompareActivity(), model);

        onFx(() -> {
            // The main recording itself is chosen for comparison, so its rhythm sample count is
            // known in advance.
            model.selectedRecordingProperty().set(new SimpleRecording(data.getRecording()));
            return null;
        });
        // The compare recording loads asynchronously; its rhythm data is null until loading
        // completes.
        waitFor(() -> model.getCompareRestingEcgModel().rhythmSampleDataProperty().get() != null, 10000);

        assertEquals(data.getRhythmSampleList().getSampleCount(),
                onFx(() -> model.getCompareRestingEcgModel().rhythmSampleDataProperty().get().getSampleCount()));
        assertTrue(onFx(() -> model.getCompareRestingEcgModel().readOnlyProperty().get()));
        // clearing the selection empties the compare model under the shown Rhythm1x view
        onFx(() -> { model.selectedRecordingProperty().set(null); return null; });
        onFx(stateMachine::stop);
        // Any exception from loading, clearing or stopping makes the list non-empty and fails
        // here.
        assertEquals(List.of(), errors);
    }
}
