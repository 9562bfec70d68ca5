/*
 * Runs the base background services against a fresh station database and checks their results,
 * audit entries and message dialogs. Before each test the station, an empty licence, the database
 * and one instance of each needed service are registered, with network off. Services are started
 * and read on the FX thread through BaseTestAccess.onFx. Their end is found by polling the worker
 * state from the test thread. Dialogs are answered by a closer queued on the FX thread, which
 * notes each dialog's title in a thread-safe list that the tests compare afterwards.
 */
package ch.schiller.semaft.base.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabasePdqService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.reporting.EPdfConformance;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.PdfReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.reporting.data.ReportData;
import ch.schiller.semaft.base.BaseTestAccess;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.ui.IApplicationWindow;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Worker;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Pair;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The background services of the base part: PDQ, PDF and print, recording loading and the entity check. */
class BaseServicesTest {
    /**
     * Written on the FX thread by the dialog closer and read on the test thread, hence the
     * copy-on-write list.
     */
    private final List<String> dialogs = new CopyOnWriteArrayList<>();

    @TempDir
    Path folder;

    @BeforeEach
    void station() throws Exception {
        BaseTestAccess.startFx();
        BaseTestAccess.station("CS-104");
        BaseTestAccess.grant();
        BaseTestAccess.database();
        // Without network the services that are looked up are the station's own, with no server
        // routing.
        BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        for (Object service : new Object[] {new DatabasePatientService(), new DatabasePdqService(), new DatabaseAuditMessageService(),
                new AuditMessageFactory(() -> "station-1", () -> "anna")}) {
            // Removing by class first leaves exactly one instance of each service type, whatever
            // an earlier test registered.
            ServiceLookup.lookupAll(service.getClass()).forEach(ServiceLookup::remove);
            ServiceLookup.add(service);
        }
    }

    @Test
    void pdqFindsThePatientByItsIdAndTheVisitByItsId() throws Exception {
        Patient stored = patientWithVisit();
        new DatabasePatientService().storePatient(stored);
        // The visit is stored on its own as well, so the lookup by visit ID has a row to find.
        new DatabaseVisitService().storeVisit(stored.getVisits().get(0));

        PdqByPatientIdService byPatient = new PdqByPatientIdService();
        byPatient.patientIdProperty().set("P-1");
        Optional<?> patient = (Optional<?>) run(byPatient);
        assertEquals("Muster", ((Patient) patient.orElseThrow()).getLastname());

        PdqByVisitIdService byVisit = new PdqByVisitIdService();
        byVisit.visitIdProperty().set("V-1");
        Optional<?> visit = (Optional<?>) run(byVisit);
        assertEquals("P-1", ((Visit) visit.orElseThrow()).getPatient().getPatientId());

        // The same service is run again with a new ID; an ID without a match gives an empty
        // Optional, not a failure.
        byPatient.patientIdProperty().set("unknown");
        assertEquals(Optional.empty(), run(byPatient));
    }

    @Test
    void pdfReportIsWrittenAndAudited() throws Exception {
        Path source = folder.resolve("recording.pdf");
        // A two-page source file, so the page count of the written report shows the source was
        // copied in full.
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.addPage(new PDPage());
            document.save(source.toFile());
        }
        Recording recording = patientWithVisit().getVisits().get(0).getRecordings().get(0);
        StorePdfReportService service = new StorePdfReportService();

        // JavaFX Services must be started on the FX thread, so store is called there; the test
        // thread then only polls the state.
        BaseTestAccess.onFx(() -> {
            service.store(folder.resolve("report"), new PdfReportFormat("pdf", "PDF", source), model(recording), new ReportConfig(null), true,
                    EPdfConformance.NONE);
            return null;
        });
        assertEquals(Worker.State.SUCCEEDED, waitForEnd(service));
        // The output path is given without an extension, and the file is expected as report.pdf.
        try (PDDocument written = PDDocument.load(folder.resolve("report.pdf").toFile())) {
            assertEquals(2, written.getNumberOfPages());
        }
        List<AuditMessage> audit = new DatabaseAuditMessageService().getAuditMessageList(new Query<>(AuditMessage.class, null));
        // Exactly one audit message shows that a successful store is audited once.
        assertEquals(1, audit.size());
    }

    @Test
    void printingWithoutAPrinterEndsAtTheNoPrinterPath() throws Exception {
        Recording recording = patientWithVisit().getVisits().get(0).getRecordings().get(0);
        PrintReportService service = new PrintReportService();

        BaseTestAccess.onFx(() -> {
            service.print(format(), model(recording), new ReportConfig(null), true, EPdfConformance.NONE, false, "Cardiology printer");
            return null;
        });
        // With no printer named "Cardiology printer", the service must fail with
        // PrintNotFoundException and write no audit message.
        assertEquals(Worker.State.FAILED, waitForEnd(service));
        assertInstanceOf(PrintReportService.PrintFormatTask.PrintNotFoundException.class, BaseTestAccess.onFx(service::getException));
        assertTrue(new DatabaseAuditMessageService().getAuditMessageList(new Query<>(AuditMessage.class, null)).isEmpty());
    }

    @Test
    void storedRecordingLoadsAndAMissingFileIsReportedAsFailedDownload() throws Exception {
        // The storage folder property is set before LocalStorageManager is built, so both managers
        // below use the temporary folder.
        System.setProperty(LocalStorageManager.STORAGE_DIR_PROPERTY, folder.toString());
        ServiceLookup.lookupAll(LocalStorageManager.class).forEach(ServiceLookup::remove);
        ServiceLookup.add(new LocalStorageManager());
        ServiceLookup.lookupAll(IApplicationWindow.class).forEach(ServiceLookup::remove);
        Scene scene = BaseTestAccess.onFx(() -> new Scene(new Label()));
        // A proxy application window gives the loader a scene through getScene; every other method
        // returns null.
        ServiceLookup.add(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IApplicationWindow.class},
                (proxy, method, args) -> method.getName().equals("getScene") ? scene : null));
        Recording stored = patientWithVisit().getVisits().get(0).getRecordings().get(0);
        RestingRhythmEcgData data = new RestingRhythmEcgData();
        // A lead configuration other than the first, so the check after loading shows the stored
        // data was read back.
        data.setLeadConfig(ELeadConfiguration.values()[1]);
        new LocalStorageManager().storeRecordingData(stored, data);
        RecordingLoaderService loader = new RecordingLoaderService(false);

        BaseTestAccess.onFx(() -> {
            loader.loadRecording(stored);
            return null;
        });
        assertEquals(Worker.State.SUCCEEDED, waitForEnd(loader));
        Pair<?, ?> loaded = (Pair<?, ?>) BaseTestAccess.onFx(loader::getValue);
        assertEquals(stored, loaded.getKey());
        assertEquals(ELeadConfiguration.values()[1], ((RecordingData) loaded.getValue()).getLeadConfig());

        // A fresh recording with a file entry that was never stored, so loading it has nothing to
        // read.
        Recording recording = patientWithVisit().getVisits().get(0).getRecordings().get(0);
        recording.addRecordingFile(new RecordingFile("missing.sema3", EFileFormat.SEMA3, "recording"));
        BaseTestAccess.onFx(() -> {
            // The closer is queued before loadRecording, and it retries until a dialog has been
            // noted.
            closeDialogsLater();
            loader.loadRecording(recording);
            return null;
        });
        assertEquals(Worker.State.FAILED, waitForEnd(loader));
        // The dialog can open after the worker is marked failed, so this waits up to 100 times 50
        // ms for its title.
        for (int wait = 0; wait < 100 && dialogs.isEmpty(); wait++) {
            Thread.sleep(50);
        }
        assertEquals(List.of("RecordingLoader.FileDownloadFailed.Title"), dialogs);
    }

    @Test
    void deletedPatientIsReportedAndDroppedFromTheLists() throws Exception {
        Patient stored = new DatabasePatientService().storePatient(patientWithVisit());
        Patient deleted = new Patient();
        deleted.setId("deleted-id");
        // The list shown to the user holds one stored patient and one whose ID is not in the
        // database.
        List<SimplePatient> shown = new ArrayList<>(List.of(new SimplePatient(stored), new SimplePatient(deleted)));

        boolean exists = BaseTestAccess.onFx(() -> {
            closeDialogsLater();
            // The closer is queued first in the same FX task, so the dialog opened for the deleted
            // patient gets answered.
            return EntityExistCheck.patientExists(deleted, shown, null);
        });

        assertFalse(exists);
        assertEquals(List.of("EntityExistCheck.PatientDeletedDialog.Title"), dialogs);
        // Only the deleted patient is removed from the list; the stored one stays in place.
        assertEquals(List.of(stored.getId()), shown.stream().map(SimplePatient::getId).toList());
        assertTrue(BaseTestAccess.onFx(() -> EntityExistCheck.patientExists(stored, shown, null)));
    }

    /**
     * Builds one patient, P-1, with one visit, V-1, holding one recording, R-1; each call gives
     * new objects linked both ways.
     */
    private static Patient patientWithVisit() {
        Patient patient = new Patient();
        patient.setPatientId("P-1");
        patient.setLastname("Muster");
        Visit visit = new Visit();
        visit.setVisitId("V-1");
        visit.setPatient(patient);
        patient.addVisit(visit);
        Recording recording = new Recording();
        recording.setId("R-1");
        recording.setRecordingType(ERecordingType.values()[0]);
        recording.setStartTime(ZonedDateTime.now());
        recording.setVisit(visit);
        visit.addRecording(recording);
        return patient;
    }

    private static IReportDataModel model(Recording recording) {
        return new IReportDataModel() {
            public Recording getRecording() { return recording; }
            // The lead configuration is null; these services get only the recording from the
            // model.
            public ELeadConfiguration getLeadConfiguration() { return null; }
        };
    }

    /** A report format that is not a PDF file. */
    private static IReportFormat format() {
        return new IReportFormat() {
            public String getKey() { return "text"; }
            public String getDisplayName(Locale locale) { return "Text"; }
            public boolean supportsReportData(ReportData data) { return true; }
            // Renders one empty page per call; being no PdfReportFormat, it takes the rendering
            // path for the print test.
            public void render(PDDocument document, ReportData data) { document.addPage(new PDPage()); }
        };
    }

    /**
     * restart resets and starts the service again, so one service can be run repeatedly with new
     * properties; its value is read on the FX thread after it ends.
     */
    private static Object run(Service<?> service) throws Exception {
        BaseTestAccess.onFx(() -> {
            service.restart();
            return null;
        });
        waitForEnd(service);
        return BaseTestAccess.onFx(service::getValue);
    }

    /**
     * Polls the state on the FX thread up to 300 times 50 ms, about 15 seconds, and returns the
     * first end state: succeeded, failed or cancelled.
     */
    private static Worker.State waitForEnd(Worker<?> worker) throws Exception {
        for (int wait = 0; wait < 300; wait++) {
            Worker.State state = BaseTestAccess.onFx(worker::getState);
            if (state == Worker.State.SUCCEEDED || state == Worker.State.FAILED || state == Worker.State.CANCELLED) {
                return state;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("service did not end");
    }

    /** Notes the title of each message dialog that opens, and answers it with OK. */
    private void closeDialogsLater() {
        // 2000 passes, each queued again with runLater, give the FX thread room to open the dialog
        // in between.
        closeDialogsLater(2000);
    }

    private void closeDialogsLater(int tries) {
        Platform.runLater(() -> {
            // The window list is copied because pressing OK closes the dialog and changes the live
            // list during the loop.
            for (Window window : new ArrayList<>(Window.getWindows())) {
                if (window instanceof Stage && window.getScene().getRoot().lookup(".dialog-pane") instanceof DialogPane) {
                    dialogs.add(((Stage) window).getTitle());
                    ((Button) ((DialogPane) window.getScene().getRoot().lookup(".dialog-pane")).lookupButton(ButtonType.OK)).fire();
                }
            }
            // Stops as soon as any title has been noted; otherwise it queues another pass until
            // the tries run out.
            if (dialogs.isEmpty() && tries > 0) {
                closeDialogsLater(tries - 1);
            }
        });
    }
}
