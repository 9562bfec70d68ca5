/*
 * Holds two tests of the import activity. The first writes a Sema file for a patient whose
 * interpretation and recording carry responsible persons, places a text file beside it and points
 * the import path at the folder. It enters the activity, waits for the scan to find the one
 * importable file and runs the import. It then reads the recording and the patient back from the
 * database to check that the text, the persons and the names came through. It also watches the
 * popup that reports the import until it closes, and requires full opacity throughout. The second
 * test checks that the scan button stays disabled until the path field names an existing folder.
 */
package ch.schiller.semaft.activity.importexport.imp;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.fileformat.sema.SemaFileExporter;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.semaft.activity.importexport.EImportExportState;
import ch.schiller.ui.workflow.ActivityAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.EnumSet;
import java.util.UUID;

import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Recordings imported from a folder through the import activity. */
class RecordingImportActivityTest {

    @Test
    void scannedExportedRecordingIsImportedWithItsPatient(@TempDir Path folder) throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.noneOf(ch.schiller.license.model.EOption.class));
        Patient patient = new Patient();
        patient.setPatientId("IMP-" + UUID.randomUUID());
        patient.setLastname("Importer");
        Visit visit = new Visit();
        patient.addVisit(visit);
        Recording recording = new Recording();
        // A fixed random id lets the stored recording be fetched by the same id after the import.
        recording.setId(UUID.randomUUID().toString());
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setStartTime(ZonedDateTime.now().minusMinutes(5));
        visit.addRecording(recording);
        Interpretation interpretation = new Interpretation();
        interpretation.setDocument(new TextBlockDocument());
        interpretation.getDocument().setText("Sinus rhythm with first degree AV block.");
        // who validated it, who recorded the recording and who rejected it come along as persons
        interpretation.setValidated((byte) 1);
        interpretation.setValidatedBy(new ResponsiblePerson());
        interpretation.getValidatedBy().setName("bob");
        interpretation.getValidatedBy().setDepartment("Cardiology");
        recording.addInterpretation(interpretation);
        recording.setAcquiringTechnician(new ResponsiblePerson());
        recording.getAcquiringTechnician().setInstitute("Heart Clinic");
        recording.setValidatedBy(new ResponsiblePerson());
        recording.getValidatedBy().setName("admin");
        RestingRhythmEcgData data = new RestingRhythmEcgData();
        data.setRecording(recording);
        // Exported with the .restingecg extension; the text file written next gives the scan a
        // file it must leave out.
        new SemaFileExporter().exportFile(folder.resolve("resting.restingecg"), data, patient);
        Files.writeString(folder.resolve("notes.txt"), "no recording");
        RecordingImportSettings.PATH.setFile(folder.toFile());

        RecordingImportModel model = new RecordingImportModel();
        RecordingImportActivity activity = new RecordingImportActivity();
        ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());
        // A plain 400 by 300 stage is shown for the length of the test and closed at its end.
        Stage window = onFx(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(new Pane(), 400, 300));
            stage.show();
            return stage;
        });

        // resuming with a valid folder scans it: only the exported recording is importable
        await(() -> !model.scanProcessProperty().get() && model.getSearchedImports().size() == 1);
        // The found file already carries the patient read from the exported file.
        ImportFile found = onFx(() -> model.getSearchedImports().get(0));
        assertEquals(patient.getPatientId(), found.getVisit().getPatient().getPatientId());

        ActivityAction importAction = onFx(() -> activity.getActivityActions().get(0));
        // The first activity action is Import, and it must be enabled once a file is found.
        assertFalse(onFx(importAction::isDisabled));
        onFx(() -> { importAction.handle(new ActionEvent()); return null; });
        // Waits for both the file's Done state and the import process flag off, so the database
        // reads below see a finished import.
        await(() -> found.stateProperty().get() == EImportExportState.Done && !model.importProcessProperty().get());

        // Read through a new service straight from the database, so the values come from what the
        // import stored.
        Recording stored = new DatabaseRecordingService().getRecording(recording.getId());
        assertNotNull(stored);
        assertEquals(ERecordingType.RestingECG, stored.getRecordingType());
        // The latest interpretation is the single one added to the exported recording.
        assertEquals("Sinus rhythm with first degree AV block.", stored.getLatestInterpretation().getDocument().getText());
        assertEquals("bob", stored.getLatestInterpretation().getValidatedBy().getName());
        assertEquals("Cardiology", stored.getLatestInterpretation().getValidatedBy().getDepartment());
        assertEquals("Heart Clinic", stored.getAcquiringTechnician().getInstitute());
        assertEquals("admin", stored.getValidatedBy().getName());
        // The patient is looked up by the same id and must carry the last name from the file.
        Patient storedPatient = new DatabasePatientService().getPatientByPatientID(patient.getPatientId());
        assertEquals("Importer", storedPatient.getLastname());

        // the balloon that reports the import is drawn whole until it closes: a fading one is blended towards
        // white where windows can't be transparent, and its light text on the dark sheet can't be read then
        await(() -> Window.getWindows().stream().anyMatch(Popup.class::isInstance));
        // The first Popup among all windows is taken as the balloon.
        Popup balloon = onFx(() -> (Popup) Window.getWindows().stream().filter(Popup.class::isInstance).findFirst().get());
        // A one-element array lets the lambda keep the lowest opacity seen; it starts at 1, full
        // opacity.
        double[] least = {1};
        await(() -> {
            // Sampled on every poll until the balloon closes, so any dip in the content's opacity
            // lowers the minimum.
            least[0] = Math.min(least[0], balloon.getContent().get(0).getOpacity());
            return !balloon.isShowing();
        });
        // Exactly 1: a single sample below full opacity fails the test.
        assertEquals(1, least[0]);
        onFx(() -> {
            window.close();
            return null;
        });
    }

    @Test
    void scanStaysDisabledUntilThePathNamesAnExistingFolder(@TempDir Path folder) throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.noneOf(ch.schiller.license.model.EOption.class));
        // Set to null before the activity is entered, so the field is filled from an unset
        // setting.
        RecordingImportSettings.PATH.set(null);
        RecordingImportActivity activity = new RecordingImportActivity();
        ActivityTestSupport.enter(activity, new RecordingImportModel(), new ActivityTestSupport.RecordingNavigator());
        Button scan = onFx(() -> (Button) activity.getCurrentView().getNode().lookup("#StartScanButton"));
        // an unset path reads empty: no folder to scan
        assertTrue(onFx(scan::isDisabled));
        // The text is set and the state read in one FX block; a folder that exists enables the
        // button.
        assertFalse(onFx(() -> {
            ((TextField) activity.getCurrentView().getNode().lookup("#PathTextField")).setText(folder.toString());
            return scan.isDisabled();
        }));
    }
}
