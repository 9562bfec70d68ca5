package ch.schiller.semaft.activity.externalrecorder;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.license.model.EOption;
import ch.schiller.semaft.activity.ActivityTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 15: the external recorder runs its program (here a shell as the stand-in) and returns when it ends. */
class ExternalRecorderActivityTest {

    @Test
    void externalProgramRunsAndTheScreenReturns(@TempDir Path folder) throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.of(EOption.ExternalRecorder));
        Path marker = folder.resolve("recorded.txt");
        ExternalRecorderModel model = new ExternalRecorderModel();
        model.commandsProperty().set(List.of("/bin/sh", "-c", "echo recorded > " + marker));
        ActivityTestSupport.RecordingNavigator navigator = new ActivityTestSupport.RecordingNavigator();
        ActivityTestSupport.enter(new ExternalRecorderActivity(), model, navigator);

        await(() -> navigator.targets.contains("back"));
        assertEquals("recorded", Files.readString(marker).trim());
    }
}
