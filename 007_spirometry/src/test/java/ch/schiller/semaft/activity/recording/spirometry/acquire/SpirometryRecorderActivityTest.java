package ch.schiller.semaft.activity.recording.spirometry.acquire;

import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.recording.spiro.SpirometryUtils;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv;
import ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.TestNavigator;
import ch.schiller.semaft.settings.spirometry.SpirometryRecorderSettings;
import ch.schiller.ui.workflow.ActivityAction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The spirometry hub: a pre recording stored for post trials offers the post session; FVC starts with the settings' guideline. */
class SpirometryRecorderActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        SpiroTestEnv.start(EOption.SpiroRecorder);
    }

    @Test
    void storedPreRecordingOffersThePostSessionAndFvcStarts() throws Exception {
        var fvc = SpiroTestEnv.recordedFvc();
        SpirometryData pre = onFx(() -> fvc.fillSpirometryDataWithModel(new SpirometryData()));
        pre.getRecording().setSynced(ERecordingSyncState.SyncDelayed);
        new DatabaseRecordingService().storeRecording(pre.getRecording(), pre);
        Recording stored = new DatabaseRecordingService().getRecording(pre.getRecording().getId());

        TestNavigator navigator = new TestNavigator();
        SpirometryRecorderModel model = new SpirometryRecorderModel();
        SpirometryRecorderActivity activity = onFx(() -> {
            model.fillModelWithPatientData(stored.getVisit().getPatient());
            SpirometryRecorderActivity a = new SpirometryRecorderActivity();
            a.performCreate(model, navigator);
            a.performStart();
            a.performResume();
            return a;
        });
        assertFalse(onFx(() -> action(activity, StartPostAction.KEY).isDisabled()), "a pre recording waits for its post trials");
        assertEquals(ERecordingType.Spirometry, onFx(() -> model.recordingTypeProperty().get()));

        onFx(() -> { action(activity, StartSpirometryFvcAction.KEY).handle(null); return null; });
        assertEquals(ERecorderActivities.SpirometryFvcRecorder, navigator.targets.get(0));
        assertTrue(onFx(() -> SpirometryUtils.getGuideline(model.createEventList()) == SpirometryRecorderSettings.GUIDELINE.get()));
        onFx(() -> { activity.performPause(); return activity.performStop(); });
    }

    private static ActivityAction action(SpirometryRecorderActivity activity, String key) {
        return activity.getActivityActions().stream().filter(a -> key.equals(a.getKey())).findFirst().orElseThrow();
    }
}
