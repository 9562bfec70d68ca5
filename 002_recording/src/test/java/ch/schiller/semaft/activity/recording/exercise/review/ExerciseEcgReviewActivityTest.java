/*
 * Hands a synthetic exercise test to the review activity as the recorder would, marks it as new,
 * and takes the activity through create, start and resume before firing its store action. It then
 * checks that storing navigates once, to the state machine's initial activity. After polling up to
 * 20 s, it checks that the database holds an exercise recording for the patient, and that its
 * loaded data has 10,000 rhythm samples and two stages.
 */
package ch.schiller.semaft.activity.recording.exercise.review;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.exercise.ExerciseTestEnv;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.semaft.base.services.RecordingLoadTask;
import ch.schiller.semaft.recording.review.StoreRecordingAction;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.util.Pair;

import org.junit.jupiter.api.Test;

/** Reviewing a finished exercise test and storing it: recording, ECG and stages in the database, back to the start. */
class ExerciseEcgReviewActivityTest {

    @Test
    void storedExerciseTestIsInTheDatabaseWithItsEcgAndStages() throws Exception {
        ExerciseTestEnv.start(EOption.ExerciseRecorder);
        // The initial activity is set here so the navigation after storing can be compared with
        // it.
        ServiceLookup.lookup(StateMachine.class).initialActivityTypeProperty().set(ERecorderActivities.ExerciseRecorder);
        List<ActivityType> navigated = new CopyOnWriteArrayList<>();
        Navigator navigator = new Navigator() {
            public boolean navigateToActivity(ActivityType type) { navigated.add(type); return true; }
            public boolean navigateBack() { return true; }
            public boolean navigateTo(ViewType viewType) { return true; }
        };
        SemaExerciseEcgModel model = ExerciseTestEnv.onFx(SemaExerciseEcgModel::new);
        ExerciseEcgReviewActivity activity = new ExerciseEcgReviewActivity();
        ActivityAction store = ExerciseTestEnv.onFx(() -> {
            // as the recorder hands its test on to the review
            model.fillModelWithExerciseEcgData(ExerciseTestEnv.exerciseTest("EX-REVIEW"));
            // The flag is set before performCreate, so the activity is created on a model already
            // marked new.
            model.newRecordingProperty().set(true);
            // The lifecycle calls come in the order create, start, resume, and only then is the
            // store action looked up.
            activity.performCreate(model, navigator);
            activity.performStart();
            activity.performResume();
            return activity.getActivityActions().stream().filter(a -> a instanceof StoreRecordingAction).findFirst().orElseThrow();
        });
        // The store action must be usable right after resume.
        assertFalse(store.isDisabled());
        ExerciseTestEnv.onFx(() -> {
            store.handle(null);
            return null;
        });
        // Exactly one navigation, to the initial activity, with no other step in between.
        assertEquals(List.of(ERecorderActivities.ExerciseRecorder), navigated);

        // The store may finish after the handler returns, so the recording is polled by patient id
        // for up to 20,000 ms.
        assertTrue(ExerciseTestEnv.await(() -> ExerciseTestEnv.storedRecording("EX-REVIEW") != null, 20000), "recording stored");
        // Re-read by id to check the persisted recording rather than the one found by patient.
        Recording stored = new DatabaseRecordingService().getRecording(ExerciseTestEnv.storedRecording("EX-REVIEW").getId());
        assertEquals(ERecordingType.ExerciseECG, stored.getRecordingType());
        assertEquals("EX-REVIEW", stored.getVisit().getPatient().getPatientId());
        // The pair's value is the ECG data loaded from the stored recording.
        Pair<Recording, RecordingData> loaded = new RecordingLoadTask(stored).loadRecording();
        ExerciseEcgData data = (ExerciseEcgData) loaded.getValue();
        assertEquals(10_000, data.getRhythmSampleList().getSampleCount());
        assertEquals(2, data.getStepMap().size());
    }
}
