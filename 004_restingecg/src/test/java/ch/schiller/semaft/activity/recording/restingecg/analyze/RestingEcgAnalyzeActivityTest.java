package ch.schiller.semaft.activity.recording.restingecg.analyze;

import static ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv.onFx;
import static ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import javax.persistence.EntityManagerFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The resting analyser: a stored ECG with its views (the vector ECG among them), edited and saved with an audit entry. */
class RestingEcgAnalyzeActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        RestingTestEnv.start(EOption.RestingRecorder, EOption.VectorEcgCalculation);
    }

    @Test
    void editedCommentIsSavedWithAnAuditEntryAndTheVectorEcgIsOffered() throws Exception {
        RestingEcgData data = RestingTestEnv.recordedEcg();
        new DatabaseRecordingService().storeRecording(data.getRecording(), data);
        long audits = count("AuditMessage");
        SemaRestingEcgModel model = new SemaRestingEcgModel();
        onFx(() -> { model.fillModelWithRestingEcgData(data); return null; });
        RestingEcgAnalyzeActivity activity = new RestingEcgAnalyzeActivity();
        StateMachine stateMachine = RestingTestEnv.enter(EAnalyzeRecordingActivities.AnalyzeRestingEcg, activity, model);

        ActivityView<?> vector = onFx(() -> activity.getActivityViews().stream()
                .filter(v -> v instanceof VectorEcgView).findFirst().orElseThrow());
        assertFalse(onFx(() -> vector.disableProperty().get()), "a 12-lead average gives the vector loops");
        onFx(() -> {
            model.recordingCommentProperty().set("checked by the analyser");
            activity.getActivityActions().stream().filter(a -> UpdateRestingEcgAction.KEY.equals(a.getKey())).findFirst()
                    .orElseThrow().handle(null);
            return null;
        });
        waitFor(() -> "checked by the analyser".equals(
                new DatabaseRecordingService().getRecording(data.getRecording().getId()).getComment()), 10000);

        assertEquals("checked by the analyser", new DatabaseRecordingService().getRecording(data.getRecording().getId()).getComment());
        assertTrue(count("AuditMessage") > audits);
        onFx(stateMachine::stop);
    }

    private static long count(String entity) {
        var em = ServiceLookup.lookup(EntityManagerFactory.class).createEntityManager();
        try {
            return em.createQuery("select count(e) from " + entity + " e", Long.class).getSingleResult();
        } finally {
            em.close();
        }
    }
}
