/*
 * Drives the application end to end behind a licence that grants everything. A one-time setup
 * starts the JavaFX toolkit, replaces the device info, licence, security subject, persistence and
 * state machine services in ServiceLookup, builds a fresh in-memory database and shows the root
 * pane on the home screen. The tests then run in their declared order and share that state. The
 * first moves to the patient search, which the second needs when it waits for the GDT-imported
 * patient P-42 there, and both export tests load that patient from the database. UI work is posted
 * to the FX thread with Platform.runLater, while the test thread waits on CompletableFutures or
 * polls in 100 ms steps.
 */
package ch.schiller.semaft.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.ImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.spi.ICardBinFileHandler;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.SimpleMeasurement;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.event.rescue.ShockEvent;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.recording.gdt.importer.IGDTImportService;
import ch.schiller.recording.gdt.model.EGDTMeasurementExportType;
import ch.schiller.recording.recg.report.RestingEcgReportModel;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.activity.homescreen.HomeScreenActivity;
import ch.schiller.semaft.activity.importexport.EImportExportState;
import ch.schiller.semaft.activity.importexport.imp.ImportFile;
import ch.schiller.semaft.activity.importexport.imp.ImportFileResult;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportService;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchActivity;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.reassign.RecordingReassignModel;
import ch.schiller.semaft.activity.rescuesearch.RescueRecordingSearchModel;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchModel;
import ch.schiller.semaft.app.automation.ICommandProcessor;
import ch.schiller.semaft.app.initialisation.LookupInitializer;
import ch.schiller.semaft.app.statemachine.StateMachineConfigurator;
import ch.schiller.semaft.app.statemachine.rescuesearch.RescueSearchToRecordingReassignConverter;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.services.RecordingLoadTask;
import ch.schiller.semaft.base.services.EExportInterface;
import ch.schiller.semaft.base.services.IEmrExporter;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.EImportMode;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.semaft.settings.importexport.gdt.GdtSema2Settings;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.semaft.settings.search.SearchLimitSettings;
import ch.schiller.semaft.settings.search.custom.EChoiceState;
import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.lang.ref.Reference;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.Parent;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Behind the licence check: the main window on the home screen and its transitions, the automatic EMR import and the EMR export. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest
{
    /**
     * Root pane built on the FX thread during setup; the first test compares its bound activity
     * and its header with the state machine's.
     */
    private static RootPane pane;

    /** The program's start behind the licence check: services registered, state machine and main window on the home screen. */
    @BeforeAll
    static void mainWindow() throws Exception
    {
        // Platform.startup throws IllegalStateException when the toolkit was already started in
        // this JVM, so that case is swallowed and the running toolkit is reused.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized
        }
        // Without this the FX runtime exits once its last window closes, and later runLater calls
        // would never run.
        Platform.setImplicitExit(false);
        // Registrations of these four types left in the lookup are dropped, so each lookup below
        // finds only the instances added here.
        for (Class<?> type : new Class<?>[] {IDeviceInfo.class, ISecuritySubject.class, EntityManagerFactory.class, StateMachine.class}) {
            ServiceLookup.lookupAll(type).forEach(ServiceLookup::remove);
        }
        ServiceLookup.add(new DeviceInfo());
        // the licence of the earlier tests goes only once this one is there, because lookup listeners ask for a licence
        Collection<ILicenseService> earlier = new ArrayList<>(ServiceLookup.lookupAll(ILicenseService.class));
        // Licence built as a dynamic proxy: hasOption answers true, every option property holds
        // true and both option sets contain all EOption values; any other method returns false
        // when its return type is boolean and null otherwise.
        ServiceLookup.add(Proxy.newProxyInstance(MainWindowTest.class.getClassLoader(), new Class<?>[] {ILicenseService.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "hasOption": return true;
                        case "optionProperty": return new SimpleBooleanProperty(true);
                        case "getOptions": case "getLicensedOptions": return EnumSet.allOf(EOption.class);
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                }));
        earlier.forEach(ServiceLookup::remove);
        // Security subject built as a dynamic proxy: every boolean query answers true except
        // isLocked, which answers false; getPrincipal returns a fixed user name and any other
        // method returns null.
        ServiceLookup.add(Proxy.newProxyInstance(MainWindowTest.class.getClassLoader(), new Class<?>[] {ISecuritySubject.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? !method.getName().equals("isLocked")
                        : method.getName().equals("getPrincipal") ? "anna" : null));
        // A random UUID gives each run its own in-memory HSQLDB database, so patients and
        // recordings from other runs can't show up; sql.ignore_case makes string comparisons
        // case-insensitive.
        String url = "jdbc:hsqldb:mem:" + UUID.randomUUID() + ";sql.ignore_case=true";
        // The schema is built by Liquibase from the client changelog under the production context
        // before the JPA factory is created, so the entity manager finds its tables; the
        // connection is closed once the update ends.
        try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
            new Liquibase("ch/schiller/persistence/changelog/client/db.client.changelog-master.xml", new ClassLoaderResourceAccessor(),
                    DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection))).update("production");
        }
        // The persistence unit is pointed at the same URL and credentials as the Liquibase run.
        ServiceLookup.add(Persistence.createEntityManagerFactory("semaft-pu",
                Map.of("javax.persistence.jdbc.url", url, "javax.persistence.jdbc.user", "SA", "javax.persistence.jdbc.password", "")));
        // as chosen on the network screen
        BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        // Comes after the network choice and the services registered above, so the initializer
        // starts with them in place.
        new LookupInitializer().startup();

        // The state machine and the pane are built on the FX thread; the future hands the pane, or
        // any failure thrown there, back to the test thread.
        CompletableFuture<RootPane> shown = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                new StateMachineConfigurator().configure();
                RootPane pane = new RootPane();
                pane.activityProperty().bind(ServiceLookup.lookup(StateMachine.class).currentActivityProperty());
                // The pane's activity is bound before start, so it already follows the home screen
                // activity the state machine opens first.
                ServiceLookup.lookup(StateMachine.class).start(EInitialActivity.HomeScreen, new StateMachineConfigurator().createActivities());
                shown.complete(pane);
            } catch (Throwable e) {
                shown.completeExceptionally(e);
            }
        });
        // Waits up to 30 s; a failure on the FX thread comes back here wrapped in an
        // ExecutionException and fails every test of the class.
        pane = shown.get(30, TimeUnit.SECONDS);
    }

    @Test
    @Order(1)
    void homeScreenOpensInTheMainWindowAndLeadsOnAlongTheTransitions() throws Exception
    {
        // Checks that the setup left the home screen in the pane, then moves on to the patient
        // search, which must stay the current activity for the next test.
        StateMachine stateMachine = ServiceLookup.lookup(StateMachine.class);

        assertTrue(stateMachine.currentActivityProperty().get() instanceof HomeScreenActivity);
        assertSame(stateMachine.currentActivityProperty().get(), pane.activityProperty().get());
        CompletableFuture<Boolean> moved = new CompletableFuture<>();
        // Navigation runs on the FX thread; its boolean result, which the assertion below requires
        // to be true, comes back through the future.
        Platform.runLater(() -> moved.complete(stateMachine.getNavigator().navigateToActivity(EInitialActivity.PatientSearch)));
        assertTrue(moved.get(30, TimeUnit.SECONDS));
        assertEquals(PatientSearchActivity.class, stateMachine.currentActivityProperty().get().getClass());
        // the activity's info node (the selected patient) shows in the header
        Node info = stateMachine.currentActivityProperty().get().infoNodeProperty().get();
        // Walks from the info node's parent up through each ancestor until getParent yields null,
        // and passes if the header is one of them, so the node may sit at any depth below it.
        assertTrue(Stream.iterate(info.getParent(), Objects::nonNull, Parent::getParent).anyMatch(pane.getHeader()::equals));
    }

    /** Automatic GDT import: the EMR drops a 6301 (patient data) into the import folder. */
    @Test
    @Order(2)
    void patientDataFromTheEmrFolderIsImported() throws Exception
    {
        // Points the automatic GDT import at a fresh temp folder; the two device ids set here
        // reappear in the file name and in two fields of the file written below.
        Path folder = Files.createTempDirectory("gdt");
        ImportSettings.DIRECTORY.set(folder.toString());
        ImportSettings.INTERFACE.set(EImportInterface.GDT);
        ImportSettings.MODE.set(EImportMode.Automatic);
        GdtSema2Settings.EMR_DEVICE.set("EMR1");
        GdtSema2Settings.DEVICE_ID.set("SEMA");
        // The command processor is started before the GDT import service, whose start must report
        // true.
        ServiceLookup.lookup(ICommandProcessor.class).start();
        assertTrue(ServiceLookup.lookup(IGDTImportService.class).start());
        // Each line comes from gdt and the lines are joined with CR LF; the trailing empty string
        // adds a final CR LF after the last field. For field 3000 with P-42 the length is 3 + 4 +
        // 4 + 2 = 13, giving 0133000P-42.
        Files.write(folder.resolve("SEMAEMR1.GDT"), String.join("\r\n", gdt("8000", "6301"), gdt("8315", "SEMA"), gdt("8316", "EMR1"),
                gdt("3000", "P-42"), gdt("3101", "Muster"), gdt("3102", "Anna"), gdt("3103", "01021960"), "").getBytes(StandardCharsets.ISO_8859_1));
        Patient imported = null;
        // Polls the database every 100 ms for at most 150 rounds, about 15 s, until the import has
        // stored the patient; if it never appears, imported stays null and the check below fails.
        for (int wait = 0; wait < 150 && imported == null; wait++) {
            Thread.sleep(100);
            imported = new DatabasePatientService().getPatientByPatientID("P-42");
        }
        assertEquals("Muster", imported.getLastname());
        // and the patient search shows him
        StateMachine stateMachine = ServiceLookup.lookup(StateMachine.class);
        // Waits up to about 10 s for the patient search, current since the first test, to list
        // exactly this one patient.
        for (int wait = 0; wait < 100 && !isPatientShown(stateMachine, "P-42"); wait++) {
            Thread.sleep(100);
        }
        assertTrue(isPatientShown(stateMachine, "P-42"));
        // The import takes the file away once it is handled; this waits up to about 10 s for it to
        // go.
        for (int wait = 0; wait < 100 && Files.exists(folder.resolve("SEMAEMR1.GDT")); wait++) {
            Thread.sleep(100);
        }
        assertFalse(Files.exists(folder.resolve("SEMAEMR1.GDT")));
    }

    /**
     * EMR export: the recording's result goes back to the EMR as a GDT 6310 in the export folder, in the charset it
     * names, with the measurements as result fields and the attached PDF named by the file name pattern.
     */
    @Test
    @Order(3)
    void recordingIsExportedToTheEmrAsGdt() throws Exception
    {
        // Exports as GDT into a fresh folder, with the PDF attached and the measurements written
        // as result fields.
        Path folder = Files.createTempDirectory("gdtexport");
        ExportSettings.DIRECTORY.set(folder.toString());
        ExportSettings.INTERFACE.set(EExportInterface.GDT);
        ExportSettings.ATTACH_PDF.set(true);
        GdtSema2Settings.MEASUREMENT_EXPORT.set(EGDTMeasurementExportType.Fields);
        // P-42 is the patient stored by the previous test, so this test has to run after it.
        Patient patient = new DatabasePatientService().getPatientByPatientID("P-42");
        Visit visit = new Visit();
        visit.setVisitId("V-1");
        visit.setPatient(patient);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setStartTime(ZonedDateTime.now());
        recording.setVisit(visit);
        // One QRS measurement of 96 in milli resolution, which the export writes as a result with
        // its value and its unit.
        IMutableMeasurementSet measurements = IMutableMeasurementSet.create();
        measurements.put(new Measurement(ECalculatedSignal.QRS, EResolution.MILLI, 96));
        // The visit and the recording are not persisted; the exporter gets them directly together
        // with the report model, whose lead configuration is the first constant of
        // ELeadConfiguration.
        IReportDataModel model = new RestingEcgReportModel(recording, ELeadConfiguration.values()[0], null, null,
                ImmutableMeasurementSet.createWithoutClone(measurements));

        // The export is posted to the FX thread and not awaited; the loop below polls the folder
        // instead.
        Platform.runLater(() -> ServiceLookup.lookup(IEmrExporter.class).export(recording, model));

        String gdt = null;
        // Every 100 ms, for up to about 10 s, reads the first file found in the folder as
        // ISO-8859-1, the charset of the expected fields.
        for (int wait = 0; wait < 100 && gdt == null; wait++) {
            Thread.sleep(100);
            try (Stream<Path> files = Files.list(folder)) {
                Optional<Path> file = files.findFirst();
                gdt = file.isPresent() ? Files.readString(file.get(), StandardCharsets.ISO_8859_1) : null;
            }
        }
        assertTrue(gdt.contains("80006310"), gdt);
        assertTrue(gdt.contains("3000P-42"), gdt);
        // cp1252, the default charset, is GDT's ANSI set 3
        assertTrue(gdt.contains("92063\r\n"), gdt);
        // Lines as gdt builds them: value 96 gives 3 + 4 + 2 + 2 = 11, so 011842096, and unit ms
        // also gives 11, so 0118421ms; the first line is matched from its field code on.
        assertTrue(gdt.contains("8410QRS\r\n011842096\r\n0118421ms\r\n"), gdt);
        // The attached PDF is named by the patient id, then the recording start time in
        // yyyyMMdd_HHmmss, then .pdf.
        assertTrue(gdt.contains("6305P-42_" + DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss").format(recording.getStartTime()) + ".pdf"), gdt);
    }

    /** Card import: the rescue records on a defibrillator's card are stored unassigned, with their curves, then the card is formatted. */
    @Test
    @Order(4)
    void rescueRecordsOfACardAreImportedAndTheCardIsFormatted() throws Exception
    {
        Path card = Files.createTempDirectory("card").resolve("CARD.BIN");
        // One ECG II channel of 2500 samples at 500 Hz, which is 5 s. Each block of 500 samples
        // starts with 10 samples at 1000 and is 0 otherwise. Sample 500 is 1000, because 500 % 500
        // = 0 < 10, so a stored curve can be told from a blank one.
        int[][] ecg = new int[1][2500];
        for (int i = 0; i < 2500; i++) {
            ecg[0][i] = i % 500 < 10 ? 1000 : 0;
        }
        RescueData rescue = new RescueData();
        Recording onCard = new Recording();
        onCard.setStartTime(ZonedDateTime.now().minusMinutes(5));
        onCard.setEndTime(ZonedDateTime.now());
        rescue.setRecording(onCard);
        rescue.setRhythmSampleList(MutableSampleArray2D.createArray(new ISampleList2D.MetaData(SamplingFrequency._500HZ,
                List.of(EECGSignal.ECG_II), Resolution.ONE_MICRO), ecg).cloneReadOnly());
        // the card as the defibrillator leaves it
        ServiceLookup.lookup(ICardBinFileHandler.class).writeCardBin(card, List.of(rescue));

        // importCard returns one result per import file, and the card's single result must end in
        // Done.
        assertEquals(EImportExportState.Done, importCard(card).get(0).getState());
        // Queries all recordings of type Rescue; exactly one means the card's record was stored
        // once.
        List<SimpleRecording> rescues = new DatabaseRecordingService().getSimpleRecordingList(new Query<>(Recording.class,
                SimpleCondition.equals(new Field<>(null, Recording.class, "recordingType"), ERecordingType.Rescue)));
        assertEquals(1, rescues.size());
        // The load task runs synchronously on this thread, and its value holds the RescueData with
        // the stored curves.
        RecordingLoadTask load = new RecordingLoadTask(new DatabaseRecordingService().getRecording(rescues.get(0).getId()));
        load.run();
        IImmutableSampleList2D curve = ((RescueData) load.get().getValue()).getRhythmSampleList();
        assertEquals(2500, curve.getSampleCount());
        assertEquals(1000, curve.getValue(0, 500));
        // unassigned as the rescue search and the reassignment take it: the card's start time, in a visit of an unknown patient
        RescueSearchModel search = new RescueSearchModel();
        search.selectedRecordingProperty().set(rescues.get(0));
        search.recordingProperty().set(new DatabaseRecordingService().getRecording(rescues.get(0).getId()));
        RecordingReassignModel reassign = new RecordingReassignModel();
        new RescueSearchToRecordingReassignConverter().convert(search, reassign);
        // Compared in epoch seconds, which hold whatever zone the stored start time comes back in.
        assertEquals(onCard.getStartTime().toEpochSecond(), reassign.getSourceRecordingModel().recordingStartTimeProperty().get().toEpochSecond());
        assertNotNull(search.patientIdProperty().get());
        // Reading the card back yields no records, which shows that the import service formatted
        // it.
        assertTrue(ServiceLookup.lookup(ICardBinFileHandler.class).readCardBin(card).isEmpty());
    }

    /** Card import: a rescue record gets its device id and the measurement the rescue search shows and filters by. */
    @Test
    @Order(5)
    void rescueRecordOfACardIsFoundByShocksAndDeviceIdWithItsMeasurement() throws Exception
    {
        Path card = Files.createTempDirectory("card").resolve("CARD.BIN");
        // 3 min at 250 Hz: compressions of 0.5 ohm at 110/min from 20 s to 130 s, CPR given from 20 s to 140 s
        int[][] impedance = new int[1][250 * 180];
        for (int i = 5000; i < 250 * 130; i++) {
            impedance[0][i] = (int) (250 - 250 * Math.cos(2 * Math.PI * (i - 5000) * 110 / 15000.0));
        }
        // Event times are milliseconds from the start: analysis at 0, advice at 8 s, one shock at
        // 15 s, CPR from 20 s to 140 s and end of record at 180 s.
        MutableEventList events = new MutableEventList();
        events.add(new Event(EEventType.AED_ANALYSIS, 0));
        events.add(new Event(EEventType.AED_SHOCK_ADVISED, 8000));
        events.add(new ShockEvent(15000));
        events.add(new Event(EEventType.CPR_START, 20000));
        events.add(new Event(EEventType.CPR_END, 140000));
        events.add(new Event(EEventType.END_RECORD, 180000));
        RescueData rescue = new RescueData();
        Recording onCard = new Recording();
        onCard.setStartTime(ZonedDateTime.now().minusMinutes(3));
        onCard.setEndTime(ZonedDateTime.now());
        // The device id is one of the two filters of the search below.
        onCard.setDeviceId("AED-7");
        rescue.setRecording(onCard);
        rescue.setEventList(events);
        rescue.setImpedanceSampleList(MutableSampleArray2D.createArray(new ISampleList2D.MetaData(SamplingFrequency._250HZ,
                List.of(EECGSignal.DEFI_DELTA_Z1), Resolution.ONE_MILLI), impedance).cloneReadOnly());
        ServiceLookup.lookup(ICardBinFileHandler.class).writeCardBin(card, List.of(rescue));
        assertEquals(EImportExportState.Done, importCard(card).get(0).getState());

        // Searching for shocks Yes and this device id must find only this record, not the one from
        // the previous test, which has no shock event and no device id set.
        RescueRecordingSearchModel search = new RescueRecordingSearchModel(EDateType.None, SearchLimitSettings.SEARCH_LIMIT);
        search.setShocks(EChoiceState.Yes);
        search.setDeviceId("AED-7");
        List<SimpleRecording> found = new DatabaseRecordingService().getSimpleRecordingList(search.buildQuery());
        assertEquals(1, found.size());
        SimpleMeasurement measurement = found.get(0).getMeasurement();
        // The intervention lasts until the END_RECORD event at 180000 ms, and the single
        // ShockEvent counts as one delivered shock.
        assertEquals(180000, measurement.getDurationIntervention());
        assertEquals(1, measurement.getNumberOfDeliveredShocks());
        // compressions within the CPR time, the rest of it hands-off: the shares add up to 100 %
        assertEquals(110, measurement.getOverallChestCompressionTime() / 1000.0, 1);
        assertEquals(10, measurement.getOverallHandsOffTime() / 1000.0, 1);
        assertEquals(100, measurement.getRatioChestCompressionTime() + measurement.getRatioHandsOffTime());
        // With No, the same device id matches nothing, since its only record had a shock.
        search.setShocks(EChoiceState.No);
        assertTrue(new DatabaseRecordingService().getSimpleRecordingList(search.buildQuery()).isEmpty());
    }

    /** EMR export as PDF: the report is written to the export folder under the file name pattern, its report format filled in. */
    @Test
    @Order(6)
    void recordingIsExportedToTheEmrAsPdfNamedWithItsReportFormat() throws Exception
    {
        // Exports as PDF into a fresh folder, with no attachment settings involved.
        Path folder = Files.createTempDirectory("pdfexport");
        ExportSettings.DIRECTORY.set(folder.toString());
        ExportSettings.INTERFACE.set(EExportInterface.PDF);
        // With this pattern the name becomes the patient id, an underscore and the report format,
        // which here is expected to be MEASUREMENTS_1PAGE.
        ReportSettings.DEFAULT_FILE_NAME.set("%pid%_%reportformat%.pdf");
        Visit visit = new Visit();
        visit.setPatient(new DatabasePatientService().getPatientByPatientID("P-42"));
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setStartTime(ZonedDateTime.now());
        recording.setVisit(visit);
        recording.addRecordingFile(new RecordingFile("ecg.sema3", EFileFormat.SEMA3, "recording"));
        IReportDataModel model = new RestingEcgReportModel(recording, ELeadConfiguration.Standard12, null, null,
                ImmutableMeasurementSet.createWithoutClone(IMutableMeasurementSet.create()));

        Platform.runLater(() -> ServiceLookup.lookup(IEmrExporter.class).export(recording, model));

        List<String> written = List.of();
        // Collects the file names as soon as at least one exists, polling every 100 ms for up to
        // about 10 s; the equality below then also requires that exactly one file was written.
        for (int wait = 0; wait < 100 && written.isEmpty(); wait++) {
            Thread.sleep(100);
            try (Stream<Path> files = Files.list(folder)) {
                written = files.map(file -> file.getFileName().toString()).toList();
            }
        }
        assertEquals(List.of("P-42_MEASUREMENTS_1PAGE.pdf"), written);
    }

    /** Imports the card through the import service, which formats it afterwards. */
    private static List<ImportFileResult> importCard(Path card) throws Exception
    {
        // Set up and started on the FX thread, as JavaFX requires for a Service; the success and
        // failure handlers, also called there, pass the result or the exception to the waiting
        // test thread.
        RecordingImportService service = new RecordingImportService();
        CompletableFuture<List<ImportFileResult>> imported = new CompletableFuture<>();
        Platform.runLater(() -> {
            service.storageManagerProperty().set(ServiceLookup.lookup(IStorageManager.class));
            // Makes the service format the card after importing it, which both card tests check by
            // reading the card back or by relying on its single result.
            service.formatCardBinProperty().set(true);
            service.getImportFiles().setAll(new ImportFile(card));
            service.setOnSucceeded(e -> imported.complete(service.getValue()));
            service.setOnFailed(e -> imported.completeExceptionally(service.getException()));
            service.start();
        });
        // Waits up to 30 s; a failed import comes back as an ExecutionException.
        List<ImportFileResult> results = imported.get(30, TimeUnit.SECONDS);
        // held until here: JavaFX holds a running service only weakly
        Reference.reachabilityFence(service);
        return results;
    }

    private static boolean isPatientShown(StateMachine stateMachine, String patientId)
    {
        // True only if the current activity's model is a patient search listing exactly one
        // patient with that id; any other activity yields false, so callers keep polling.
        Object model = stateMachine.currentActivityProperty().get().getDataModel();
        return model instanceof PatientSearchModel && ((PatientSearchModel) model).getPatients().size() == 1
                && patientId.equals(((PatientSearchModel) model).getPatients().get(0).getPatientId());
    }

    private static String gdt(String field, String content)
    {
        // Builds one GDT line: a three-digit length counting its own 3 digits, the 4-digit field
        // code, the content and the 2 characters of CR LF that the caller's join adds. For field
        // 8000 with 6301 the length is 3 + 4 + 4 + 2 = 13, giving 01380006301.
        return String.format("%03d", 3 + 4 + content.length() + 2) + field + content;
    }
}
