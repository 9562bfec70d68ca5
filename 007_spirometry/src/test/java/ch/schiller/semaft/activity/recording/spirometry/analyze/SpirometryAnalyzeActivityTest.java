package ch.schiller.semaft.activity.recording.spirometry.analyze;

import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv;

import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The spirometry analyser: a stored recording with its FVC view, edited and saved. */
class SpirometryAnalyzeActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        SpiroTestEnv.start(EOption.SpiroRecorder);
    }

    @Test
    void editedRecordingIsSaved() throws Exception {
        var fvc = SpiroTestEnv.recordedFvc();
        SpirometryData data = onFx(() -> fvc.fillSpirometryDataWithModel(new SpirometryData()));
        data.getRecording().setId(UUID.randomUUID().toString());
        new DatabaseRecordingService().storeRecording(data.getRecording(), data);
        SemaSpirometryModel model = new SemaSpirometryModel();
        onFx(() -> { model.fillModelWithSpirometryData(data); return null; });
        SpirometryAnalyzeActivity activity = new SpirometryAnalyzeActivity();
        SpiroTestEnv.enter(EAnalyzeRecordingActivities.AnalyzeSpirometry, activity, model);

        assertFalse(onFx(() -> activity.getActivityViews().stream().filter(v -> v instanceof SpirometryFvcView).findFirst()
                .orElseThrow().disableProperty().get()), "the FVC view shows the stored trial");
        onFx(() -> {
            model.recordingCommentProperty().set("reviewed");
            activity.getActivityActions().stream().filter(a -> UpdateSpirometryAction.KEY.equals(a.getKey())).findFirst()
                    .orElseThrow().handle(null);
            return null;
        });
        long end = System.currentTimeMillis() + 10000;
        while (!"reviewed".equals(new DatabaseRecordingService().getRecording(data.getRecording().getId()).getComment())
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("reviewed", new DatabaseRecordingService().getRecording(data.getRecording().getId()).getComment());
    }
}
