/*
 * Stores a recording for a unique patient id and sets the export to Sema3 without the anonymizer.
 * It then drives the export activity as a user would: type the id, search, tick the one row found,
 * enter a folder and press Export. The written file is read back with SemaFileImporter to check
 * that its recording id and patient id match the stored ones. fileCount counts regular files under
 * the folder, and the test waits until the export process flag is off and exactly one file exists.
 */
package ch.schiller.semaft.activity.importexport.exp;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.fileformat.sema.SemaFileImporter;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.ui.workflow.ActivityAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Recordings found by the export search are written to the export folder. */
class RecordingExportActivityTest {

    @Test
    void searchedRecordingIsExportedAsSema3(@TempDir Path folder) throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class));
        // A random suffix makes the search match only this test's recording, even in a database
        // holding earlier runs.
        String patientId = "EXP-" + UUID.randomUUID();
        Recording recording = ActivityTestSupport.storeRecording(patientId, "Exporter");
        // Clears any export path left by an earlier run.
        RecordingExportSettings.PATH.set(null);
        RecordingExportSettings.EXPORT_FORMAT.set(EExportFormat.Sema3);
        RecordingExportSettings.ENABLE_ANONYMIZER.set(false);

        RecordingExportModel model = new RecordingExportModel();
        RecordingExportActivity activity = new RecordingExportActivity();
        ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());
        onFx(() -> {
            ((TextField) activity.getCurrentView().getNode().lookup("#PatientIdTextField")).setText(patientId);
            ((Button) activity.getCurrentView().getNode().lookup("#SearchButton")).fire();
            return null;
        });
        // The search result arrives later, so this polls; exactly one row is expected because the
        // patient id is unique.
        await(() -> model.getSearchedExports().size() == 1);
        // the user ticks the row found
        onFx(() -> {
            model.getSearchedExports().get(0).selectedProperty().set(true);
            return null;
        });
        // Waits until the tick shows up in the selected exports.
        await(() -> model.getSelectedExports().size() == 1);

        // Export stays disabled until the path field names an existing folder
        TextField path = onFx(() -> (TextField) activity.getCurrentView().getNode().lookup("#PathField"));
        // The first activity action is taken as the Export action.
        ActivityAction export = onFx(() -> activity.getActivityActions().get(0));
        // Each setText and the following isDisabled read happen in one FX block, so the state read
        // follows the text just set: a missing subfolder keeps Export disabled, and the existing
        // temporary folder enables it.
        assertTrue(onFx(() -> { path.setText(folder.resolve("missing").toString()); return export.isDisabled(); }));
        assertFalse(onFx(() -> { path.setText(folder.toString()); return export.isDisabled(); }));
        onFx(() -> { export.handle(new ActionEvent()); return null; });
        // Waits for both conditions: the process flag off and exactly one regular file written.
        await(() -> !model.exportProcessProperty().get() && fileCount(folder) == 1);

        Path written;
        // The temporary folder started empty, so the first regular file is the one the export
        // wrote; try-with-resources closes the walk.
        try (Stream<Path> files = Files.walk(folder)) {
            written = files.filter(Files::isRegularFile).findFirst().get();
        }
        Recording exported = new SemaFileImporter().importFile(written).getRecordingData().getRecording();
        assertEquals(recording.getId(), exported.getId());
        assertEquals(patientId, exported.getVisit().getPatient().getPatientId());
    }

    /**
     * Any failure while walking the folder gives -1, which never equals 1, so the await keeps
     * polling.
     */
    private static long fileCount(Path folder) {
        try (Stream<Path> files = Files.walk(folder)) {
            List<Path> regular = files.filter(Files::isRegularFile).collect(Collectors.toList());
            return regular.size();
        } catch (Exception ex) {
            return -1;
        }
    }
}
