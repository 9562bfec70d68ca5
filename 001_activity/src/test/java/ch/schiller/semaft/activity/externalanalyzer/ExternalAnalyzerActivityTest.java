/*
 * Drives an external-analyzer recording from the database, through the action that selects it, to
 * the activity that runs the program named in its reference file. The test stores a patient, a
 * visit and a resting recording. The recording's reference file lists a shell with arguments that
 * write a marker file. The test then selects the recording on the action, fires it, and passes the
 * action's commands into a fresh model entered into the activity. The navigator records each
 * target it is sent to, so the test can check both the analyzer target and the final return.
 */
package ch.schiller.semaft.activity.externalanalyzer;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.IReferenceFileLoader;
import ch.schiller.ecg.fileformat.sema.ReferenceFileLoader;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.usermanagement.model.EPrivilege;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.EnumSet;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A recording of an external analyzer opens in the program its reference file names (a shell as the stand-in). */
class ExternalAnalyzerActivityTest {

    @Test
    void referencedProgramAnalysesTheRecordingAndTheScreenReturns(@TempDir Path folder) throws Exception {
        ActivityTestSupport.startStation();
        // Grants the ExternalAnalyzer option and the DoAnalysis privilege to the station before
        // any action is created.
        ActivityTestSupport.grant(EnumSet.of(EOption.ExternalAnalyzer), EPrivilege.DoAnalysis);
        // A loader is added only when none is registered, so repeated runs do not add a second
        // one.
        if (ServiceLookup.lookup(IReferenceFileLoader.class) == null) {
            ServiceLookup.add(new ReferenceFileLoader()); // as 008's LookupInitializer
        }
        Path marker = folder.resolve("analysed.txt");
        Patient patient = new Patient();
        patient.setPatientId("EXT-ANALYZER");
        Visit visit = new Visit();
        patient.addVisit(visit);
        // The patient is stored before the recording is attached to its visit, and the recording
        // is stored separately once its reference file content exists.
        new DatabasePatientService().storePatient(patient);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setStartTime(ZonedDateTime.now());
        visit.addRecording(recording);
        RecordingFile reference = new RecordingFile("tool.ref", EFileFormat.REF, "reference");
        recording.addRecordingFile(reference);
        // The content goes to the path the local storage manager gives for this file, as key=value
        // lines: the executable, then numbered arguments, here -c and a command redirecting the
        // word into the marker file.
        Files.writeString(new LocalStorageManager().getLocalStoragePath(reference),
            "executable=/bin/sh\narg.0=-c\narg.1=echo analysed > " + marker + "\n", StandardCharsets.UTF_8);
        new DatabaseRecordingService().storeRecording(recording, null);

        ActivityTestSupport.RecordingNavigator navigator = new ActivityTestSupport.RecordingNavigator();
        // Built on the FX thread with a null second argument and an empty observable list.
        ExternalAnalyzerAction action = onFx(() -> new ExternalAnalyzerAction(navigator, null, FXCollections.observableArrayList()));
        // Resuming comes before the selection, both in one FX block, so the recording is selected
        // on an already resumed action.
        onFx(() -> {
            action.onResume();
            action.selectedRecordingProperty().set(new SimpleRecording(recording));
            return null;
        });
        // Polls until the action is enabled instead of checking once right after the selection.
        await(() -> !action.isDisabled());
        onFx(() -> { action.handle(new ActionEvent()); return null; });
        // The navigator keeps every target in order, so the last one is the target the fired
        // action sent.
        assertEquals(EAnalyzeRecordingActivities.ExternalAnalyzer, navigator.targets.get(navigator.targets.size() - 1));

        // the commands go on to the analyzer's model, as 008's model converters hand them
        ExternalAnalyzerModel model = new ExternalAnalyzerModel();
        // The model is fresh, so the commands the action built are its only commands.
        model.commandsProperty().set(action.commandsProperty().get());
        ActivityTestSupport.enter(new ExternalAnalyzerActivity(), model, navigator);

        // The activity ends by navigating to "back"; only then is the marker read, since the
        // program writes it.
        await(() -> navigator.targets.contains("back"));
        // trim drops the newline that echo appends.
        assertEquals("analysed", Files.readString(marker).trim());
    }
}
