/*
 * Runs the ergospirometry analyse activity with a shell command as the analyser and checks that it
 * navigates back once the process exits. It starts the exercise environment with the recorder and
 * analyse-all options, stores an exercise test and fills a SemaExerciseEcgModel. It then replaces
 * the model's analyser command list and calls create, start and resume on the activity in that
 * order on the FX thread. The navigator collects its targets in a CopyOnWriteArrayList, since the
 * test thread reads the list while the activity writes to it. The command writes the patient id
 * into a temp file, which proves the command received it and ran.
 */
package ch.schiller.semaft.activity.recording.ergospirometry.analyze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.license.model.EOption;
import ch.schiller.semaft.activity.recording.exercise.ExerciseTestEnv;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.semaft.settings.exerciseecg.ExerciseDisplayFilterSettings;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** The ergospirometry analyser starts the external analysis program of the recording and returns when it ends. */
class ErgoSpirometryAnalyzeActivityTest {

    @Test
    void analyserRunsTheExternalProgramAndReturnsWhenItEnds() throws Exception {
        ExerciseTestEnv.start(EOption.ExerciseRecorder, EOption.AnalyzeAllRecordingTypes);
        // Only the directory is created; the file appears only when the command writes it, so
        // reading it fails if the command never ran.
        Path result = Files.createTempDirectory("ergo").resolve("analysed.txt");
        List<Object> navigated = new CopyOnWriteArrayList<>();
        Navigator navigator = new Navigator() {
            public boolean navigateToActivity(ActivityType type) { navigated.add(type); return true; }
            public boolean navigateBack() { navigated.add("back"); return true; }
            public boolean navigateTo(ViewType viewType) { return true; }
        };
        ErgoSpirometryData data = ExerciseTestEnv.exerciseTest("EX-ERGO", new ErgoSpirometryData());
        // A second exercise test with the same id is stored, and its stored recording is attached
        // to the first, so the model points to a recording that exists in the database.
        data.setRecording(ExerciseTestEnv.store(ExerciseTestEnv.exerciseTest("EX-ERGO", new ErgoSpirometryData())));
        SemaExerciseEcgModel model = ExerciseTestEnv.onFx(SemaExerciseEcgModel::new);
        ErgoSpirometryAnalyzeActivity activity = new ErgoSpirometryAnalyzeActivity();
        ExerciseTestEnv.onFx(() -> {
            model.fillModelWithErgoSpirometryData(data);
            // the stand-in for the program a REF file names: it writes the patient it was given
            model.analyzerCommandsProperty().set(List.of("/bin/sh", "-c", "echo EX-ERGO > " + result));
            activity.performCreate(model, navigator);
            activity.performStart();
            activity.performResume();
            // the display filter opens as configured (the bound action showed the model's null before)
            assertEquals(ExerciseDisplayFilterSettings.DISPLAY_FILTER.get(), model.displayFilterProperty().get());
            return null;
        });
        // Waits up to 20 s, checking the list on the FX thread every 100 ms.
        assertTrue(ExerciseTestEnv.await(() -> navigated.contains("back"), 20000), "back when the program has ended");
        // trim drops the newline that echo appends.
        assertEquals("EX-ERGO", Files.readString(result).trim());
    }
}
