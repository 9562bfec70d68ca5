/*
 * Runs the manual EMR export and import jobs end to end, against one running program per JVM. The
 * @BeforeAll method either reuses the services an earlier class started or builds them itself: an
 * in-memory database, the state machine and a root pane. It then installs a subject that holds
 * every privilege. Each test sets the export or import settings it needs, creates a
 * ManualExportAction or ManualImportAction on the FX thread through onFx, and checks whether the
 * action is enabled and what it did. Results of background jobs are polled for up to 15 s, either
 * in the export folder or through DatabasePatientService. gdt builds the length-prefixed lines of
 * the EMR files, and storeRecording puts a patient with one resting-ECG recording into the
 * database.
 */
package ch.schiller.semaft.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.semaft.activity.ManualExportAction;
import ch.schiller.semaft.activity.ManualImportAction;
import ch.schiller.semaft.app.automation.ICommandProcessor;
import ch.schiller.semaft.app.external.exp.EmrExporter;
import ch.schiller.semaft.app.initialisation.LookupInitializer;
import ch.schiller.semaft.app.statemachine.StateMachineConfigurator;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.services.EExportInterface;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.EImportMode;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.semaft.settings.importexport.gdt.GdtSema2Settings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.ZonedDateTime;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * The manual EMR export and the manual EMR import, from 001's actions to 008's exporter and importers.
 * Ordered after the other classes of this JVM (junit-platform.properties), since the program starts once per JVM: this class
 * uses one started by an earlier class, or starts it itself.
 */
@Order(Integer.MAX_VALUE)
class ManualEmrJobsTest
{
    /** The program behind the licence check, as far as these jobs reach: the services of LookupInitializer, the state machine on the home screen, the main window. */
    @BeforeAll
    static synchronized void program() throws Exception
    {
        // Platform.startup throws IllegalStateException when the toolkit is already running, so a
        // second test class in this JVM passes through here.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized
        }
        // Keeps the toolkit alive when the last window closes, because later test classes in the
        // same JVM still need the FX thread.
        Platform.setImplicitExit(false);
        // another test of this JVM may have started the program already
        if (ServiceLookup.lookup(EmrExporter.class) == null) {
            startProgram();
        }
        // Checked apart from the program start, so that a pane left by an earlier class is reused
        // and not joined by a second one.
        if (ServiceLookup.lookup(IApplicationWindow.class) == null) {
            onFx(() -> {
                RootPane pane = new RootPane();
                Stage stage = new Stage();
                stage.setScene(new Scene(new Pane()));
                stage.getScene().setRoot(pane);
                // The pane follows the state machine's current activity, so the actions below run
                // with the activity the program shows.
                pane.activityProperty().bind(ServiceLookup.lookup(StateMachine.class).currentActivityProperty());
                ServiceLookup.add(pane);
                return null;
            });
        }
        // The command processor is started on every run of this method, whether or not the program
        // was started here.
        ServiceLookup.lookup(ICommandProcessor.class).start();
        // a logged-in user holding every privilege, in place of any subject an earlier class left
        List<ISecuritySubject> earlier = ServiceLookup.lookupAll(ISecuritySubject.class);
        // The proxy answers true to every boolean method except isLocked, which answers false;
        // getPrincipal returns a fixed name, and every other method returns null.
        ServiceLookup.add(Proxy.newProxyInstance(ManualEmrJobsTest.class.getClassLoader(), new Class<?>[] {ISecuritySubject.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? !method.getName().equals("isLocked")
                        : method.getName().equals("getPrincipal") ? "anna" : null));
        // The earlier subjects were listed before the proxy was added, so removing them leaves the
        // proxy as the only subject.
        earlier.forEach(ServiceLookup::remove);
        // as after the login
        ServiceLookup.<ObservablePrivileges>lookup(ObservablePrivileges.class).update();
    }

    /**
     * Adds a piece only where the lookup has none yet, then runs the startup of LookupInitializer
     * and starts the state machine on the home screen; program() calls it only when no EmrExporter
     * is registered.
     */
    private static void startProgram() throws Exception
    {
        if (ServiceLookup.lookup(IDeviceInfo.class) == null) {
            ServiceLookup.add(new DeviceInfo());
        }
        if (ServiceLookup.lookup(ILicenseService.class) == null) {
            // The licence proxy grants everything: hasOption answers true, optionProperty gives a
            // true property, and both option sets hold all of EOption.
            ServiceLookup.add(Proxy.newProxyInstance(ManualEmrJobsTest.class.getClassLoader(), new Class<?>[] {ILicenseService.class},
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "hasOption": return true;
                            case "optionProperty": return new SimpleBooleanProperty(true);
                            case "getOptions": case "getLicensedOptions": return EnumSet.allOf(EOption.class);
                            // Any other boolean method answers false, and any other method answers
                            // null.
                            default: return method.getReturnType() == boolean.class ? false : null;
                        }
                    }));
        }
        if (ServiceLookup.lookup(EntityManagerFactory.class) == null) {
            // A random UUID in the name gives a fresh, empty in-memory HSQLDB database each time
            // the program is built here.
            String url = "jdbc:hsqldb:mem:" + UUID.randomUUID() + ";sql.ignore_case=true";
            try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
                // Liquibase builds the schema over a plain JDBC connection with the "production"
                // context, before the persistence unit opens the same URL.
                new Liquibase("ch/schiller/persistence/changelog/client/db.client.changelog-master.xml", new ClassLoaderResourceAccessor(),
                        DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection))).update("production");
            }
            ServiceLookup.add(Persistence.createEntityManagerFactory("semaft-pu",
                    Map.of("javax.persistence.jdbc.url", url, "javax.persistence.jdbc.user", "SA", "javax.persistence.jdbc.password", "")));
        }
        // Set before LookupInitializer.startup, so the setting is already in place while startup
        // runs.
        BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        new LookupInitializer().startup();
        // The state machine is configured and started on the FX thread; onFx waits until it has
        // reached the home screen.
        onFx(() -> {
            new StateMachineConfigurator().configure();
            ServiceLookup.lookup(StateMachine.class).start(EInitialActivity.HomeScreen, new StateMachineConfigurator().createActivities());
            return null;
        });
    }

    /** The selected recording, reloaded with its data, goes to the EMR as a GDT 6310 result in the export folder. */
    @Test
    void manualExportSendsTheSelectedRecordingToTheEmr() throws Exception
    {
        // Each test uses its own temporary folder, so the only file listed there is the one this
        // export wrote.
        Path folder = Files.createTempDirectory("manual-export");
        ExportSettings.DIRECTORY.set(folder.toString());
        ExportSettings.INTERFACE.set(EExportInterface.GDT);
        ExportSettings.ALLOW_MANUAL_EXPORT.set(Boolean.TRUE);
        GdtSema2Settings.EMR_DEVICE.set("EMR1");
        GdtSema2Settings.DEVICE_ID.set("SEMA");
        Recording recording = storeRecording("P-EXP-1", "Export");
        // The action's lists start empty; the recording under test comes only through
        // selectedRecordingProperty.
        ManualExportAction action = onFx(() -> new ManualExportAction(FXCollections.<SimplePatient>observableArrayList(),
                FXCollections.<SimpleRecording>observableArrayList()));
        onFx(() -> {
            action.onResume();
            action.selectedRecordingProperty().set(new SimpleRecording(recording));
            return null;
        });
        // With manual export allowed, GDT chosen and a stored resting ECG selected, the action
        // must be enabled.
        assertFalse(onFx(action::isDisabled));

        onFx(() -> {
            action.handle(new ActionEvent());
            return null;
        });

        String gdt = null;
        // The export runs in the background, so the folder is checked every 100 ms, for at most
        // 150 rounds, which is 15 s.
        for (int wait = 0; wait < 150 && gdt == null; wait++) {
            Thread.sleep(100);
            try (Stream<Path> files = Files.list(folder)) {
                Path file = files.findFirst().orElse(null);
                gdt = file == null ? null : Files.readString(file, StandardCharsets.ISO_8859_1);
            }
        }
        // The checks leave out the three-digit length prefix: "80006310" is field 8000 with
        // content 6310, and "3000P-EXP-1" carries the patient id given to storeRecording.
        assertTrue(gdt != null && gdt.contains("80006310"), String.valueOf(gdt));
        assertTrue(gdt.contains("3000P-EXP-1"), gdt);
        // Ends the resume begun above.
        onFx(() -> {
            action.onPause();
            return null;
        });
    }

    /** With only validated interpretations to be processed, the GDT result holds the newest interpretation's lines once it is validated. */
    @Test
    void gdtExportHoldsTheInterpretationOnlyOnceValidatedWhenTheSettingSaysSo() throws Exception
    {
        Path folder = Files.createTempDirectory("interpretation-export");
        ExportSettings.DIRECTORY.set(folder.toString());
        ExportSettings.INTERFACE.set(EExportInterface.GDT);
        GdtSema2Settings.EMR_DEVICE.set("EMR1");
        GdtSema2Settings.DEVICE_ID.set("SEMA");
        // Set together with the interpretation, whose validated flag is then switched between the
        // two exports of the same recording.
        InterpretationSettings.PROCESS_ONLY_VALIDATED_INTERPRETATION.set(Boolean.TRUE);
        Recording recording = storeRecording("P-EXP-3", "Befund");
        // The interpretation is attached to the recording in memory only; the exporter is handed
        // this same object.
        Interpretation interpretation = new Interpretation();
        interpretation.setValidated((byte) 0);
        interpretation.setDocument(new TextBlockDocument());
        interpretation.getDocument().setText("Sinus rhythm\nNormal ECG");
        recording.addInterpretation(interpretation);

        // Both exports write into the same folder; exportGdt deletes each file after reading it,
        // so the second call reads only its own file.
        String unvalidated = exportGdt(folder, recording);
        interpretation.setValidated((byte) 1);
        String validated = exportGdt(folder, recording);

        // Neither 6220 line may appear while the interpretation is still unvalidated.
        assertFalse(unvalidated.contains("6220"), unvalidated);
        // Each text line becomes its own 6220 line: "Sinus rhythm" has 12 characters, so 3 + 4 +
        // 12 + 2 = 21 gives the prefix "021", and "Normal ECG" gives 19, that is "019".
        assertTrue(validated.contains("0216220Sinus rhythm\r\n0196220Normal ECG\r\n"), validated);
    }

    /** Exports the recording through the program's EMR exporter, off the FX thread so at once, and takes the GDT file it wrote. */
    private static String exportGdt(Path folder, Recording recording) throws Exception
    {
        // The cast to IReportDataModel picks which export overload takes the null argument.
        ServiceLookup.lookup(EmrExporter.class).export(recording, (IReportDataModel) null);
        try (Stream<Path> files = Files.list(folder)) {
            // orElseThrow fails the test at once if the export wrote no file.
            Path file = files.findFirst().orElseThrow();
            String gdt = Files.readString(file, StandardCharsets.ISO_8859_1);
            // Deleting the file keeps the folder empty for the next call.
            Files.delete(file);
            return gdt;
        }
    }

    /** HL7 aECG takes resting ECGs only, and nothing is offered while manual export is not allowed. */
    @Test
    void manualExportIsOfferedOnlyWhereTheInterfaceTakesTheRecording() throws Exception
    {
        ExportSettings.INTERFACE.set(EExportInterface.HL7_AECG);
        ExportSettings.ALLOW_MANUAL_EXPORT.set(Boolean.TRUE);
        // A null patient list is passed, since this test only checks whether the action is
        // enabled.
        ManualExportAction action = onFx(() -> new ManualExportAction(null, FXCollections.<SimpleRecording>observableArrayList()));
        // stored, so that it counts as exportable also while a server of an earlier test is out of reach
        SimpleRecording recording = new SimpleRecording(storeRecording("P-EXP-2", "Regel"));
        // Only this in-memory copy changes to Spirometry; the database still holds the recording
        // as a resting ECG.
        recording.setRecordingType(ERecordingType.Spirometry);
        onFx(() -> {
            action.onResume();
            action.selectedRecordingProperty().set(recording);
            return null;
        });
        // HL7 aECG takes no spirometry, so the action stays disabled even though manual export is
        // allowed.
        assertTrue(onFx(action::isDisabled));
        // Reloading from the database gives the stored RestingECG type back under the same id.
        SimpleRecording resting = new SimpleRecording(new DatabaseRecordingService().getRecording(recording.getId()));
        onFx(() -> {
            action.selectedRecordingProperty().set(resting);
            return null;
        });
        assertFalse(onFx(action::isDisabled));
        // With the same resting ECG still selected, turning the setting off alone must disable the
        // action again.
        ExportSettings.ALLOW_MANUAL_EXPORT.set(Boolean.FALSE);
        assertTrue(onFx(action::isDisabled));
        onFx(() -> {
            action.onPause();
            return null;
        });
    }

    /** A 6301 (patient data) the EMR left in the import folder is imported on demand, and the file is consumed. */
    @Test
    void manualImportTakesThePatientFromTheEmrFile() throws Exception
    {
        // Manual mode with GDT, and device ids that match the 8315 and 8316 lines written below.
        Path folder = Files.createTempDirectory("manual-import");
        ImportSettings.MODE.set(EImportMode.Manual);
        ImportSettings.INTERFACE.set(EImportInterface.GDT);
        ImportSettings.DIRECTORY.set(folder.toString());
        GdtSema2Settings.EMR_DEVICE.set("EMR1");
        GdtSema2Settings.DEVICE_ID.set("SEMA");
        // The file name is the device id followed by the EMR device id, both set just above.
        Path file = folder.resolve("SEMAEMR1.GDT");
        // Joining with a trailing empty string ends the last line with CRLF too, which the length
        // that gdt computes already counts.
        Files.write(file, String.join("\r\n", gdt("8000", "6301"), gdt("8315", "SEMA"), gdt("8316", "EMR1"),
                gdt("3000", "P-IMP-1"), gdt("3101", "Manual"), gdt("3102", "Max"), gdt("3103", "02031970"), "").getBytes(StandardCharsets.ISO_8859_1));
        ManualImportAction action = onFx(ManualImportAction::new);
        onFx(() -> {
            action.onResume();
            return null;
        });
        assertFalse(onFx(action::isDisabled));

        onFx(() -> {
            action.handle(new ActionEvent());
            return null;
        });

        // The import runs in the background, so the database is polled every 100 ms for up to 15 s
        // until the patient appears.
        Patient imported = null;
        for (int wait = 0; wait < 150 && imported == null; wait++) {
            Thread.sleep(100);
            imported = new DatabasePatientService().getPatientByPatientID("P-IMP-1");
        }
        assertEquals("Manual", imported.getLastname());
        // The imported file must be gone from the import folder afterwards.
        assertFalse(Files.exists(file));
        // Switching the mode to Disabled must disable the action, with no new resume in between.
        ImportSettings.MODE.set(EImportMode.Disabled);
        assertTrue(onFx(action::isDisabled));
        onFx(() -> {
            action.onPause();
            return null;
        });
    }

    /** Sema2 and SEMA XML: the patient file of the EMR is imported on demand through the importer of the chosen interface. */
    @Test
    void manualImportTakesTheSema2AndTheSemaXmlPatient() throws Exception
    {
        // The Sema2 file uses the same length-prefixed lines, but has no 8000, 8315 or 8316 header
        // lines.
        assertEquals("Zwei", importOnDemand(EImportInterface.Sema2, "patient.txt",
                String.join("\r\n", gdt("3000", "P-SEMA2-1"), gdt("3101", "Zwei"), gdt("3102", "Eva"), ""), "P-SEMA2-1").getLastname());
        assertEquals("Xml", importOnDemand(EImportInterface.SemaXML, "patient.xml",
                "<semaxml><patient patientId=\"P-XML-1\" lastname=\"Xml\" firstname=\"Ida\"/></semaxml>", "P-XML-1").getLastname());
    }

    /**
     * Writes one file of the given interface into a fresh folder, presses manual import once, and
     * polls up to 15 s for the patient; it returns null if none appears in that time.
     */
    private static Patient importOnDemand(EImportInterface intrface, String fileName, String content, String patientId) throws Exception
    {
        Path folder = Files.createTempDirectory("manual-" + intrface);
        ImportSettings.MODE.set(EImportMode.Manual);
        ImportSettings.INTERFACE.set(intrface);
        ImportSettings.DIRECTORY.set(folder.toString());
        // The file is written before the action is pressed, so the import finds it on its first
        // look.
        Files.write(folder.resolve(fileName), content.getBytes(StandardCharsets.ISO_8859_1));

        // A new action is pressed without onResume; this only checks that handle starts the import
        // of the chosen interface.
        onFx(() -> {
            new ManualImportAction().handle(new ActionEvent());
            return null;
        });

        Patient imported = null;
        for (int wait = 0; wait < 150 && imported == null; wait++) {
            Thread.sleep(100);
            imported = new DatabasePatientService().getPatientByPatientID(patientId);
        }
        return imported;
    }

    /** With the import interface disabled, pressing the manual import does nothing. */
    @Test
    void manualImportDoesNothingWhileTheInterfaceIsDisabled() throws Exception
    {
        // There is no assertion here: the test passes when handle returns on the FX thread within
        // the 30 s of onFx and throws nothing.
        ImportSettings.MODE.set(EImportMode.Manual);
        ImportSettings.INTERFACE.set(EImportInterface.Disabled);

        onFx(() -> {
            new ManualImportAction().handle(new ActionEvent());
            return null;
        });
    }

    /** A manual import takes exactly one EMR file: with two, it tells so and imports neither. */
    @Test
    void manualImportRefusesMoreThanOneFile() throws Exception
    {
        // Two well-formed 6301 files that would each import on their own, so the only reason to
        // refuse them is their number.
        Path folder = Files.createTempDirectory("manual-two");
        ImportSettings.MODE.set(EImportMode.Manual);
        ImportSettings.INTERFACE.set(EImportInterface.GDT);
        ImportSettings.DIRECTORY.set(folder.toString());
        GdtSema2Settings.EMR_DEVICE.set("EMR1");
        GdtSema2Settings.DEVICE_ID.set("SEMA");
        for (String id : List.of("P-TWO-1", "P-TWO-2")) {
            Files.write(folder.resolve(id + ".GDT"), String.join("\r\n", gdt("8000", "6301"), gdt("8315", "SEMA"), gdt("8316", "EMR1"),
                    gdt("3000", id), gdt("3101", "Zwei"), "").getBytes(StandardCharsets.ISO_8859_1));
        }
        // Filled on the FX thread and read on the test thread, which is why a thread-safe list is
        // used.
        List<String> dialogs = new CopyOnWriteArrayList<>();
        // Answers every dialog the action opens: it records the id of the dialog pane and presses
        // its OK button.
        ListChangeListener<Window> answer = change -> {
            while (change.next()) {
                for (Window window : change.getAddedSubList()) {
                    // Run later because the new window may not have its scene yet; a dialog shown
                    // with a nested event loop still runs these queued tasks, so handle can
                    // return.
                    Platform.runLater(() -> {
                        // Only windows whose root is a DialogPane are answered; other windows are
                        // left alone.
                        if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane) {
                            DialogPane pane = (DialogPane) window.getScene().getRoot();
                            dialogs.add(pane.getId());
                            ((Button) pane.lookupButton(ButtonType.OK)).fire();
                        }
                    });
                }
            }
        };
        onFx(() -> {
            Window.getWindows().addListener(answer);
            return null;
        });
        // The listener is removed in finally, so dialogs of later tests are not answered
        // automatically even if handle fails.
        try {
            onFx(() -> {
                new ManualImportAction().handle(new ActionEvent());
                return null;
            });
        } finally {
            onFx(() -> {
                Window.getWindows().removeListener(answer);
                return null;
            });
        }

        // Exactly one dialog, the one about the wrong file count, must have been shown.
        assertEquals(List.of("ImportExportFileCountWrongDialog"), dialogs);
        Thread.sleep(2500); // one round of the command processor
        assertNull(new DatabasePatientService().getPatientByPatientID("P-TWO-1"));
        assertNull(new DatabasePatientService().getPatientByPatientID("P-TWO-2"));
    }

    /**
     * Stores a patient with one visit first, then a resting-ECG recording under that visit with
     * empty RestingEcgData; it returns the recording as passed to storeRecording.
     */
    private static Recording storeRecording(String patientId, String lastname) throws Exception
    {
        Patient patient = new Patient();
        patient.setPatientId(patientId);
        patient.setLastname(lastname);
        Visit visit = new Visit();
        patient.addVisit(visit);
        // The patient and visit are stored before the recording, and the recording is then stored
        // under that visit.
        new DatabasePatientService().storePatient(patient);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        // The recording starts one minute before it ends, so its times form a valid interval.
        recording.setStartTime(ZonedDateTime.now().minusMinutes(1));
        recording.setEndTime(ZonedDateTime.now());
        visit.addRecording(recording);
        RestingEcgData data = new RestingEcgData();
        data.setRecording(recording);
        new DatabaseRecordingService().storeRecording(recording, data);
        return recording;
    }

    /**
     * Runs action on the FX thread and waits up to 30 s for its result. It must be called off the
     * FX thread, or it would only time out. An exception thrown inside comes back wrapped by
     * CompletableFuture.get.
     */
    private static <T> T onFx(Callable<T> action) throws Exception
    {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable ex) {
                result.completeExceptionally(ex);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    private static String gdt(String field, String content)
    {
        // Length of the whole line: 3 length digits, 4 field digits, the content and 2 for CRLF;
        // gdt("3000", "P-IMP-1") gives 3 + 4 + 7 + 2 = 16, that is "0163000P-IMP-1".
        return String.format("%03d", 3 + 4 + content.length() + 2) + field + content;
    }
}
