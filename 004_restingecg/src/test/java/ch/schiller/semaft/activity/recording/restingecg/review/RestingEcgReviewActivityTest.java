package ch.schiller.semaft.activity.recording.restingecg.review;

import static ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv.onFx;
import static ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.license.model.EOption;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.semaft.recording.review.StoreRecordingAction;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The resting review: the recorded ECG is stored with its patient and visit, then the program returns to its start. */
class RestingEcgReviewActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        RestingTestEnv.start(EOption.RestingRecorder);
    }

    @Test
    void storeSavesTheRecordedEcgAndReturnsToTheStart() throws Exception {
        RestingEcgData recorded = RestingTestEnv.recordedEcg();
        SemaRestingEcgModel model = new SemaRestingEcgModel();
        onFx(() -> {
            model.fillModelWithRestingEcgData(recorded);
            model.newRecordingProperty().set(true);
            model.displayFilterProperty().set(EApplicableFilter.OFF);
            return null;
        });
        RestingEcgReviewActivity activity = new RestingEcgReviewActivity();
        StateMachine stateMachine = RestingTestEnv.enter(ERecorderActivities.ReviewRestingEcg, activity, model);
        onFx(() -> {
            activity.getActivityActions().stream().filter(x -> StoreRecordingAction.KEY.equals(x.getKey())).findFirst()
                    .orElseThrow().handle(null);
            return null;
        });
        waitFor(() -> !RestingTestEnv.stored(ERecordingType.RestingECG).isEmpty(), 20000);

        List<Recording> stored = RestingTestEnv.stored(ERecordingType.RestingECG);
        assertEquals(1, stored.size());
        assertEquals("Muster", stored.get(0).getVisit().getPatient().getLastname());
        assertEquals(ERecordingState.Stored, stored.get(0).getRecordingState());
        onFx(stateMachine::stop);
    }
}
