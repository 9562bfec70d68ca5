package ch.schiller.semaft.activity.recording.rhythmecg.review;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.rhythmecg.RhythmTestEnv;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.semaft.recording.review.StoreRecordingAction;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.Scene;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rhythm review right after an acquisition: its views show the recording, the store action stores it. */
class RhythmEcgReviewActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        RhythmTestEnv.start();
    }

    @Test
    void reviewShowsTheRhythmAndStoresTheRecording() throws Exception {
        SemaRhythmEcgModel model = new SemaRhythmEcgModel();
        model.fillModelWithRhythmEcgData(RhythmTestEnv.rhythmData("RH-1"));
        RhythmEcgReviewActivity review = new RhythmEcgReviewActivity();
        RhythmTestEnv.nextModel = model;
        long recordingsBefore = RhythmTestEnv.count("Recording");
        StateMachine machine = ServiceLookup.lookup(StateMachine.class);
        RhythmTestEnv.onFx(() -> {
            machine.start(ERecorderActivities.ReviewRhythmEcg, List.of(review));
            // the recorder was entered from the rhythm analyser's side of the program
            machine.initialActivityTypeProperty().set(EAnalyzeRecordingActivities.AnalyzeRhythmEcg);
            return null;
        });

        for (ActivityView<?> view : review.getActivityViews()) {
            RhythmTestEnv.onFx(() -> {
                review.activateView(view);
                Parent root = view.getNode();
                if (root.getScene() == null) {
                    new Scene(root, 1200, 800);
                }
                root.applyCss();
                root.layout();
                return null;
            });
        }

        RhythmTestEnv.onFx(() -> {
            review.getActivityActions().stream().filter(StoreRecordingAction.class::isInstance).findFirst().orElseThrow().handle(null);
            return null;
        });
        long end = System.currentTimeMillis() + 20000;
        while (RhythmTestEnv.count("Recording") == recordingsBefore && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(recordingsBefore + 1, RhythmTestEnv.count("Recording"));
        assertNotNull(new DatabasePatientService().getPatientByPatientID("RH-1"));
    }
}
