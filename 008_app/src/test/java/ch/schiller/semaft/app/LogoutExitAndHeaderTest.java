package ch.schiller.semaft.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.codec.PasswordUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.parameterstart.CommandLineParser;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.restingecg.analyze.RestingEcgAnalyzeActivity;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.semaft.app.automation.Command;
import ch.schiller.semaft.app.automation.ECommandState;
import ch.schiller.semaft.app.automation.ICommandProcessor;
import ch.schiller.semaft.app.authentication.LoginPane;
import ch.schiller.semaft.app.autoupdate.UpdateInfoNode;
import ch.schiller.semaft.app.initialisation.LookupInitializer;
import ch.schiller.semaft.app.menu.ExitApplicationAction;
import ch.schiller.semaft.app.menu.LogoutEventHandler;
import ch.schiller.semaft.app.statemachine.StateMachineConfigurator;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.LocalDatabaseRealm;
import ch.schiller.semaft.base.services.EExportInterface;
import ch.schiller.semaft.base.services.IEmrExporter;
import ch.schiller.semaft.init.ui.InitScreen;
import ch.schiller.semaft.settings.CascadedSettings;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.services.IShutdown;
import ch.schiller.services.settings.BootstrapSettings;
import ch.schiller.services.settings.CachedSettings;
import ch.schiller.services.settings.ISettings;
import ch.schiller.settings.regional.ECountry;
import ch.schiller.settings.regional.ELanguage;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.header.RecordingSyncInfo;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.usermanagement.model.Department;
import ch.schiller.usermanagement.model.EPrivilege;
import ch.schiller.usermanagement.model.EUserState;
import ch.schiller.usermanagement.model.Permission;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.controlsfx.control.decoration.Decorator;
import org.controlsfx.control.decoration.GraphicDecoration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Behind the licence check, with anna logged in on the home screen: header status, update node, command-line start, aECG and DICOM export, exit and logout. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LogoutExitAndHeaderTest
{
    private static ISecuritySubject subject;

    @BeforeAll
    static void loggedIn() throws Exception
    {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized
        }
        Platform.setImplicitExit(false);
        for (Class<?> type : new Class<?>[] {IDeviceInfo.class, ISecuritySubject.class, EntityManagerFactory.class, StateMachine.class, IShutdown.class}) {
            ServiceLookup.lookupAll(type).forEach(ServiceLookup::remove);
        }
        ServiceLookup.add(new DeviceInfo());
        // the licence of the earlier tests goes only once this one is there, because lookup listeners ask for a licence
        Collection<ILicenseService> earlier = new ArrayList<>(ServiceLookup.lookupAll(ILicenseService.class));
        ServiceLookup.add(Proxy.newProxyInstance(LogoutExitAndHeaderTest.class.getClassLoader(), new Class<?>[] {ILicenseService.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "hasOption": return true;
                        case "optionProperty": return new SimpleBooleanProperty(true);
                        case "getOptions": case "getLicensedOptions": return EnumSet.allOf(EOption.class);
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                }));
        earlier.forEach(ServiceLookup::remove);
        String url = "jdbc:hsqldb:mem:" + UUID.randomUUID() + ";sql.ignore_case=true";
        try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
            new Liquibase("ch/schiller/persistence/changelog/client/db.client.changelog-master.xml", new ClassLoaderResourceAccessor(),
                    DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection))).update("production");
        }
        ServiceLookup.add(Persistence.createEntityManagerFactory("semaft-pu",
                Map.of("javax.persistence.jdbc.url", url, "javax.persistence.jdbc.user", "SA", "javax.persistence.jdbc.password", "")));
        BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        new LookupInitializer().startup();
        DatabaseUserManagementService users = new DatabaseUserManagementService();
        ServiceLookup.add(users);
        ServiceLookup.add(new LocalDatabaseRealm());
        User anna = new User();
        anna.setUsername("anna");
        anna.setPassword(PasswordUtils.encryptPassword("secret"));
        anna.setUserState(EUserState.Enabled);
        Role physician = new Role("Physician", "reads");
        physician.getPermissions().add(new Permission(EPrivilege.ViewPatient.getKeyName()));
        physician.getPermissions().add(new Permission(EPrivilege.DoAnalysis.getKeyName()));
        anna.addRole(physician, true);
        anna.addDepartment(new Department("CARD", "Cardiology", "CLINIC", "Clinic"), true);
        users.updateLocalUser(anna);
        subject = ServiceLookup.lookup(ISecuritySubject.class);
        subject.login(new UsernamePasswordToken("anna", "secret"));
        onFx(() -> {
            new StateMachineConfigurator().configure();
            ServiceLookup.lookup(StateMachine.class).start(EInitialActivity.HomeScreen, new StateMachineConfigurator().createActivities());
            return null;
        });
    }

    /** The logged-out subject would stand first in the lookup of the tests that follow. */
    @AfterAll
    static void subjectGone()
    {
        ServiceLookup.remove(subject);
    }

    private static <T> T onFx(Callable<T> call) throws Exception
    {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /** An SDS station connected to a server shows in its header how many local recordings still wait for the upload. */
    @Test
    @Order(1)
    void headerShowsTheRecordingsNotYetSynced() throws Exception
    {
        Patient patient = new Patient();
        patient.setPatientId("P-9");
        patient.setLastname("Muster");
        Visit visit = new Visit();
        visit.setVisitId("V-9");
        visit.setPatient(patient);
        patient.addVisit(visit);
        new DatabasePatientService().storePatient(patient);
        new DatabaseVisitService().storeVisit(visit);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setStartTime(ZonedDateTime.now());
        recording.setVisit(visit);
        recording.setSynced(ERecordingSyncState.NotSynced);
        new DatabaseRecordingService().storeRecording(recording, new RestingRhythmEcgData());
        // as entered on the init screens of a networked SDS station
        Object[] before = {BootstrapSettingsProvider.SERVER_HOST.get(), BootstrapSettingsProvider.SERVER_PORT.get(),
            BootstrapSettingsProvider.DEVICE_ID.get()};
        BootstrapSettingsProvider.SERVER_HOST.set("127.0.0.1");
        BootstrapSettingsProvider.SERVER_PORT.set(9001);
        BootstrapSettingsProvider.DEVICE_ID.set("station-9");
        BootstrapSettingsProvider.LICENSE_KEY.set("entered");
        BootstrapSettingsProvider.NETWORK.set(Boolean.TRUE);
        BootstrapSettingsProvider.LANGUAGE.set(ELanguage.values()[0]);
        BootstrapSettingsProvider.COUNTRY.set(ECountry.values()[0]);
        try {
            assertTrue(BootstrapSettingsProvider.CLIENT_INITIALIZED.get());
            RecordingSyncInfo info = onFx(() -> new RecordingSyncInfo(new DBBasedSyncInfoRefresh(), 0, 1));
            for (int wait = 0; wait < 50 && !info.isVisible(); wait++) {
                Thread.sleep(100);
            }
            assertTrue(info.isVisible());
            assertEquals("1 / 0", ((Labeled) info.getChildren().get(0)).getText());
        } finally {
            BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
            BootstrapSettingsProvider.LICENSE_KEY.set(null);
            BootstrapSettingsProvider.SERVER_HOST.set((String) before[0]);
            BootstrapSettingsProvider.SERVER_PORT.set((Integer) before[1]);
            BootstrapSettingsProvider.DEVICE_ID.set((String) before[2]);
        }
    }

    /** No update server is configured, so the header's update node offers nothing. */
    @Test
    @Order(2)
    void updateNodeStaysHiddenWithoutAnUpdateServer() throws Exception
    {
        UpdateInfoNode node = onFx(() -> {
            UpdateInfoNode update = new UpdateInfoNode();
            new Scene(new Pane(update));
            return update;
        });
        Thread.sleep(500);
        assertFalse(node.isVisible());
        assertFalse(node.isManaged());
    }

    /** Started with a patient id on the command line, the program opens the patient search on that patient. */
    @Test
    @Order(3)
    void patientIdOnTheCommandLineOpensThatPatient() throws Exception
    {
        MainApp mainApp = new MainApp();
        Field startParams = MainApp.class.getDeclaredField("startParams");
        startParams.setAccessible(true);
        startParams.set(mainApp, new CommandLineParser().parseStartupParameters(List.of("/I:P-9")));
        Method addParamStartCommands = MainApp.class.getDeclaredMethod("addParamStartCommands");
        addParamStartCommands.setAccessible(true);

        addParamStartCommands.invoke(mainApp);
        ServiceLookup.lookup(ICommandProcessor.class).start();

        StateMachine stateMachine = ServiceLookup.lookup(StateMachine.class);
        for (int wait = 0; wait < 100 && !isPatientShown(stateMachine, "P-9"); wait++) {
            Thread.sleep(100);
        }
        assertTrue(isPatientShown(stateMachine, "P-9"));
    }

    private static boolean isPatientShown(StateMachine stateMachine, String patientId)
    {
        Object model = stateMachine.currentActivityProperty().get().getDataModel();
        return model instanceof PatientSearchModel && ((PatientSearchModel) model).getPatients().size() == 1
                && patientId.equals(((PatientSearchModel) model).getPatients().get(0).getPatientId());
    }

    /** EMR export as HL7 aECG: a resting ECG goes to the export folder as annotated ECG XML with its leads and patient. */
    @Test
    @Order(4)
    void restingEcgIsExportedToTheEmrAsHl7Aecg() throws Exception
    {
        Path folder = Files.createTempDirectory("aecg");
        ExportSettings.DIRECTORY.set(folder.toString());
        ExportSettings.INTERFACE.set(EExportInterface.HL7_AECG);
        ExportSettings.ATTACH_PDF.set(Boolean.FALSE);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setStartTime(ZonedDateTime.now());
        recording.setVisit(new DatabaseVisitService().getVisitByVisitId("V-9"));
        RestingEcgData data = restingEcg(recording);

        onFx(() -> {
            ServiceLookup.lookup(IEmrExporter.class).export(recording, data);
            return null;
        });

        String xml = null;
        for (int wait = 0; wait < 100 && xml == null; wait++) {
            Thread.sleep(100);
            try (Stream<Path> files = Files.list(folder)) {
                Optional<Path> file = files.filter(f -> f.toString().endsWith(".xml")).findFirst();
                xml = file.isPresent() ? Files.readString(file.get()) : null;
            }
        }
        assertTrue(xml.contains("AnnotatedECG"), xml);
        assertTrue(xml.contains("MDC_ECG_LEAD_II"), xml);
        assertTrue(xml.contains("P-9"), xml);
    }

    /** Ten seconds of leads I and II at 500 Hz, a beat every 800 ms. */
    private static RestingEcgData restingEcg(Recording recording)
    {
        int[][] leads = new int[2][5000];
        for (int i = 0; i < 5000; i++) {
            leads[0][i] = i % 400 < 10 ? 800 : 0;
            leads[1][i] = i % 400 < 10 ? 1200 : 0;
        }
        RestingEcgData data = new RestingEcgData();
        data.setRecording(recording);
        data.setRhythmSampleList(MutableSampleArray2D.createArray(new ISampleList2D.MetaData(SamplingFrequency._500HZ,
                List.of(EECGSignal.ECG_I, EECGSignal.ECG_II), Resolution.ONE_MICRO), leads).cloneReadOnly());
        return data;
    }

    /** DICOM export of a stored resting ECG through the program's storage manager: a Part 10 ECG waveform file of the patient. */
    @Test
    @Order(5)
    void storedRestingEcgIsExportedAsDicom() throws Exception
    {
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setStartTime(ZonedDateTime.now());
        recording.setVisit(new DatabaseVisitService().getVisitByVisitId("V-9"));
        new DatabaseRecordingService().storeRecording(recording, restingEcg(recording));
        Path folder = Files.createTempDirectory("dicom");

        ServiceLookup.lookup(IStorageManager.class).exportRecordingAsDicom(recording, data -> { }, folder);

        byte[] dicom;
        try (Stream<Path> files = Files.list(folder)) {
            dicom = Files.readAllBytes(files.filter(f -> f.toString().endsWith(".dcm")).findFirst().orElseThrow());
        }
        String text = new String(dicom, StandardCharsets.ISO_8859_1);
        assertEquals("DICM", text.substring(128, 132));
        assertTrue(text.contains("1.2.840.10008.5.1.4.1.1.9.1.2"));
        assertTrue(text.contains("P-9"));
        // the character set its names are written in: (0008,0005) CS, 10 bytes, Latin-1
        assertTrue(text.contains("\u0008\u0000\u0005\u0000CS\n\u0000ISO_IR 100"));
        // both leads, 5000 samples of 2 bytes each
        assertTrue(dicom.length > 2 * 5000 * 2);
    }

    /** "-patientid P-9 -latest" opens the latest recording of P-9 (the one the DICOM test stored) in its analyser. */
    @Test
    @Order(6)
    void latestRecordingOfThePatientOnTheCommandLineOpensInItsAnalyser() throws Exception
    {
        Recording latest = new DatabaseRecordingService().getSimpleRecordingList(new Query<>(Recording.class, null)).stream()
                .map(r -> new DatabaseRecordingService().getRecording(r.getId()))
                .max(Comparator.comparing(Recording::getStartTime)).orElseThrow();
        // the main window, as the program registers it once the user has logged in
        RootPane window = onFx(() -> {
            RootPane root = new RootPane();
            Stage stage = new Stage();
            stage.setScene(new Scene(new Pane()));
            stage.getScene().setRoot(root);
            return root;
        });
        ServiceLookup.add(window);

        StateMachine stateMachine = startFromCommandLine("-patientid", "P-9", "-latest");
        Object analyser = stateMachine.currentActivityProperty().get();
        assertTrue(analyser instanceof RestingEcgAnalyzeActivity, String.valueOf(analyser));
        assertEquals(latest.getId(), ((RestingEcgAnalyzeActivity) analyser).getDataModel().recordingUUIDProperty().get());
    }

    /** Back after moving to another recording in that analyser (as the recording selector moves) returns to the patient search it came from. */
    @Test
    @Order(7)
    void backAfterMovingToAnotherRecordingReturnsToThePatientSearch() throws Exception
    {
        StateMachine stateMachine = ServiceLookup.lookup(StateMachine.class);
        SemaRestingEcgModel model = (SemaRestingEcgModel) stateMachine.currentActivityProperty().get().getDataModel();
        Recording recording = new DatabaseRecordingService().getRecording(model.recordingUUIDProperty().get());

        boolean back = onFx(() -> {
            // the "-patientid P-9 -latest" start kept the user in the analysers; Back is free again without it
            stateMachine.setAllowedActivities();
            model.preloadedRecordingProperty().set(recording);
            model.preloadedRecordingDataProperty().set(restingEcg(recording));
            stateMachine.getNavigator().navigateToActivity(EAnalyzeRecordingActivities.AnalyzeRestingEcg);
            return stateMachine.getNavigator().navigateBack();
        });

        assertTrue(back);
        assertTrue(stateMachine.currentActivityProperty().get().getDataModel() instanceof PatientSearchModel);
    }

    /** Starts the program's commands for the given start parameters, as MainApp does, and waits for the resting analyser. */
    private static StateMachine startFromCommandLine(String... args) throws Exception
    {
        MainApp mainApp = new MainApp();
        Field startParams = MainApp.class.getDeclaredField("startParams");
        startParams.setAccessible(true);
        startParams.set(mainApp, new CommandLineParser().parseStartupParameters(List.of(args)));
        Method addParamStartCommands = MainApp.class.getDeclaredMethod("addParamStartCommands");
        addParamStartCommands.setAccessible(true);
        addParamStartCommands.invoke(mainApp);
        ServiceLookup.lookup(ICommandProcessor.class).start();
        StateMachine stateMachine = ServiceLookup.lookup(StateMachine.class);
        for (int wait = 0; wait < 150 && !(stateMachine.currentActivityProperty().get() instanceof RestingEcgAnalyzeActivity); wait++) {
            Thread.sleep(100);
        }
        return stateMachine;
    }

    private static IShutdown recordingShutdown(AtomicBoolean shutdown)
    {
        // stands for SemaFTShutdownManager, whose Platform.exit would end this test JVM's toolkit
        return (IShutdown) Proxy.newProxyInstance(LogoutExitAndHeaderTest.class.getClassLoader(), new Class<?>[] {IShutdown.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("shutdown")) {
                        shutdown.set(true);
                    }
                    return null;
                });
    }

    /** Started with "-recordinguuid", Close in its analyser leaves the analysers the session is limited to: the program shuts down. */
    @Test
    @Order(8)
    void closeInTheAnalyserOfARecordingUuidStartShutsDown() throws Exception
    {
        // the resting ECG that the "-patientid P-9 -latest" start opened
        String id = new DatabaseRecordingService().getSimpleRecordingList(new Query<>(Recording.class, null)).stream()
                .max(Comparator.comparing(SimpleRecording::getStartTime)).orElseThrow().getId();
        StateMachine stateMachine = startFromCommandLine("-recordinguuid", id);
        assertTrue(stateMachine.currentActivityProperty().get() instanceof RestingEcgAnalyzeActivity);
        AtomicBoolean shutdown = new AtomicBoolean();
        IShutdown recorder = recordingShutdown(shutdown);
        ServiceLookup.add(recorder);
        try {
            onFx(() -> {
                stateMachine.currentActivityProperty().get().getActivityActions().stream().filter(BackAction.class::isInstance).findFirst().orElseThrow().handle(null);
                return null;
            });
        } finally {
            ServiceLookup.remove(recorder);
        }
        assertTrue(shutdown.get());
    }

    /** The menu's exit stops the state machine, then shuts the program down. */
    @Test
    @Order(9)
    void exitStopsTheWorkflowAndShutsDown() throws Exception
    {
        AtomicBoolean shutdown = new AtomicBoolean();
        IShutdown recorder = recordingShutdown(shutdown);
        ServiceLookup.add(recorder);
        try {
            onFx(() -> {
                new ExitApplicationAction().handle(null);
                return null;
            });
        } finally {
            ServiceLookup.remove(recorder);
        }
        assertTrue(shutdown.get());
        onFx(() -> {
            ServiceLookup.lookup(StateMachine.class).start(EInitialActivity.HomeScreen, new StateMachineConfigurator().createActivities());
            return null;
        });
    }

    /** Logout from the menu stops the background services and shows the login screen. */
    @Test
    @Order(10)
    void logoutStopsTheBackgroundServicesAndShowsTheLogin() throws Exception
    {
        Scene scene = onFx(() -> new Scene(new Pane()));
        MainApp mainApp = new MainApp();
        Field sceneField = MainApp.class.getDeclaredField("scene");
        sceneField.setAccessible(true);
        sceneField.set(mainApp, scene);
        Path bootstrap = Files.createTempDirectory("config").resolve("bootstrapsettings.properties");
        ISettings settings = new CascadedSettings(new BootstrapSettings(bootstrap), new CachedSettings());
        Collection<ISettings> earlierSettings = new ArrayList<>(ServiceLookup.lookupAll(ISettings.class));
        ServiceLookup.add(settings);
        earlierSettings.forEach(ServiceLookup::remove);
        BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        MainAppSecurityListener listener = new MainAppSecurityListener();
        listener.setMainApp(mainApp);
        ServiceLookup.add(listener);
        try {
            ServiceLookup.lookup(ICommandProcessor.class).start();
            onFx(() -> {
                new LogoutEventHandler().accept(null);
                return null;
            });
            onFx(() -> null);
        } finally {
            ServiceLookup.remove(listener);
            earlierSettings.forEach(ServiceLookup::add);
            ServiceLookup.remove(settings);
            BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        }
        assertFalse(subject.isAuthenticated());
        // the command processor has stopped: a command stays in its queue
        Command command = new Command(false) {
            @Override
            protected void execute()
            {
            }

            @Override
            public String getDisplayName()
            {
                return "nothing";
            }
        };
        ServiceLookup.lookup(ICommandProcessor.class).addCommand(command);
        Thread.sleep(300);
        assertEquals(ECommandState.QUEUED, command.getCommandState());
        // the user's settings were written
        assertTrue(Files.exists(bootstrap));
        assertTrue(ServiceLookup.lookup(IApplicationWindow.class) instanceof InitScreen);
        assertTrue(scene.getRoot().lookupAll("*").stream().anyMatch(LoginPane.class::isInstance));
    }

    /** Logging in again: the shipped user (README) logs in, a validation mark shows in the main window, logout, login: the main window is back. */
    @Test
    @Order(11)
    void shippedUserLogsInAgainAfterAValidationMarkInTheMainWindow() throws Exception
    {
        Stage stage = onFx(Stage::new);
        Scene scene = onFx(() -> new Scene(new Pane()));
        onFx(() -> {
            stage.setScene(scene);
            return null;
        });
        MainApp mainApp = new MainApp();
        Field sceneField = MainApp.class.getDeclaredField("scene");
        sceneField.setAccessible(true);
        sceneField.set(mainApp, scene);
        // the state machine of this JVM is configured already, so the main window is made as MainApp makes it after that
        Field paneField = MainApp.class.getDeclaredField("rootPane");
        paneField.setAccessible(true);
        paneField.set(mainApp, onFx(() -> {
            RootPane pane = new RootPane();
            pane.activityProperty().bind(ServiceLookup.lookup(StateMachine.class).currentActivityProperty());
            return pane;
        }));
        // logout persists the settings
        ISettings settings = new CascadedSettings(new BootstrapSettings(Files.createTempDirectory("config").resolve("bootstrapsettings.properties")), new CachedSettings());
        ServiceLookup.add(settings);
        BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        MainAppSecurityListener listener = new MainAppSecurityListener();
        listener.setMainApp(mainApp);
        ServiceLookup.add(listener);
        try {
            onFx(() -> {
                mainApp.showLoginScreen(null);
                return null;
            });
            for (int login = 1; login <= 2; login++) {
                onFx(() -> {
                    ((TextField) scene.lookup("#UsernameTextField")).setText("admin");
                    ((TextField) scene.lookup("#PasswordTextField")).setText("admin");
                    ((Button) scene.lookup("#LoginButton")).fire();
                    return null;
                });
                for (int wait = 0; wait < 300 && onFx(() -> scene.lookup("#HomeScreen")) == null; wait++) {
                    Thread.sleep(100);
                }
                assertTrue(onFx(() -> scene.lookup("#HomeScreen")) != null, "login " + login);
                onFx(() -> {
                    Decorator.addDecoration(scene.lookup("#MainMenuButton"), new GraphicDecoration(new Label("!")));
                    return null;
                });
                new LogoutEventHandler().accept(null);
                onFx(() -> null);
            }
        } finally {
            ServiceLookup.remove(listener);
            ServiceLookup.remove(settings);
        }
        assertTrue(scene.getRoot().lookupAll("*").stream().anyMatch(LoginPane.class::isInstance));
    }
}
