/*
 * Exercises the external recorder in two ways. One is entering the activity with a ready command
 * list, which it runs until the program ends. The other is building that list from the per-type
 * patient setting through ExternalRecorderUtils.startWithPatientVisit. One test puts a %visitid%
 * placeholder in the setting while passing no visit, and expects a configuration error dialog and
 * an empty list. Another checks that a program path holding a space is kept whole.
 * configErrorDialog finds that dialog among all open windows by the id of its scene root.
 */
package ch.schiller.semaft.activity.externalrecorder;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.license.model.EOption;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.semaft.settings.importexport.externalrecorder.ExternalRecorderSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The external recorder runs its program (here a shell as the stand-in) and returns when it ends. */
class ExternalRecorderActivityTest {

    @Test
    void externalProgramRunsAndTheScreenReturns(@TempDir Path folder) throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.of(EOption.ExternalRecorder));
        Path marker = folder.resolve("recorded.txt");
        ExternalRecorderModel model = new ExternalRecorderModel();
        // The model takes the command already split into program and arguments; the last argument
        // is the whole shell line that writes the marker.
        model.commandsProperty().set(List.of("/bin/sh", "-c", "echo recorded > " + marker));
        ActivityTestSupport.RecordingNavigator navigator = new ActivityTestSupport.RecordingNavigator();
        ActivityTestSupport.enter(new ExternalRecorderActivity(), model, navigator);

        // Waits for the "back" navigation that follows the program's end before reading the
        // marker.
        await(() -> navigator.targets.contains("back"));
        assertEquals("recorded", Files.readString(marker).trim());
    }

    /** A patient command naming the visit id starts nothing and shows the configuration error under its title. */
    @Test
    void patientCommandWithTheVisitIdShowsTheConfigurationError() throws Exception {
        ActivityTestSupport.startStation();
        // The RestingECG setting names both placeholders, while the call below passes a null
        // visit.
        ExternalRecorderSettings.PDQ_BY_PATIENT_PARAM.get(ERecordingType.RestingECG).set("/bin/echo %pid% %visitid%");
        Patient patient = new Patient();
        patient.setPatientId("P-9");
        CompletableFuture<List<String>> commands = new CompletableFuture<>();
        // runLater lets this thread go on to find and close the dialog while the call is pending;
        // the future hands the list back when the call returns.
        Platform.runLater(() -> commands.complete(ExternalRecorderUtils.startWithPatientVisit(ERecordingType.RestingECG, patient, null)));

        await(() -> configErrorDialog() != null);
        // The dialog window is a Stage whose title must be exactly this key text.
        assertEquals("ExternalRecorderUtils.ConfigError.Title", ((Stage) configErrorDialog()).getTitle());
        ActivityTestSupport.onFx(() -> {
            ((Button) ((DialogPane) configErrorDialog().getScene().getRoot()).lookupButton(ButtonType.OK)).fire();
            return null;
        });
        // An empty list means nothing was started; the 30 second bound keeps the test from hanging
        // if the call never returns.
        assertTrue(commands.get(30, TimeUnit.SECONDS).isEmpty());
    }

    /** A program in a folder whose name holds a space is the one started, although the name's first word names a folder too. */
    @Test
    void programInAFolderWithASpaceIsTheOneStarted(@TempDir Path folder) throws Exception {
        ActivityTestSupport.startStation();
        // A folder named after the first word of the program's folder exists too, so splitting the
        // setting at the first space would give a real folder instead of the program.
        Files.createDirectory(folder.resolve("rec"));
        Path program = Files.createDirectory(folder.resolve("rec tools")).resolve("record.sh");
        Files.writeString(program, "#!/bin/sh\n");
        // The script must be executable; setExecutable reports failure by returning false.
        assertTrue(program.toFile().setExecutable(true));
        ExternalRecorderSettings.PDQ_BY_PATIENT_PARAM.get(ERecordingType.RestingECG).set(program + " %pid%");
        Patient patient = new Patient();
        patient.setPatientId("P-10");

        // Expected: the whole program path as one element, then %pid% replaced by P-10.
        assertEquals(List.of(program.toString(), "P-10"),
            ActivityTestSupport.onFx(() -> ExternalRecorderUtils.startWithPatientVisit(ERecordingType.RestingECG, patient, null)));
    }

    /**
     * Returns null while no such window is open, which is what the await above polls for; windows
     * without a scene are skipped before their root is read.
     */
    private static Window configErrorDialog() {
        return Window.getWindows().stream().filter(window -> window.getScene() != null
                && "ExternalRecorderConfigErrorDialog".equals(window.getScene().getRoot().getId())).findFirst().orElse(null);
    }
}
