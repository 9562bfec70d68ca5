/*
 * Builds the program by hand, as after a login, then exits it and checks that it ends cleanly. It
 * sets up a licence with no options, an all-privilege subject, a fresh in-memory database with the
 * Liquibase schema, and automatic GDT import. LookupInitializer and SemaFTShutdownManager are
 * started, and the private showApplication of MainAppSecurityListener runs on a stage that
 * reflection has placed into MainApp. The exit action is then run, followed by MainApp.stop(). The
 * test checks the state machine, the task scheduler, the GDT import service and the audit log.
 */
package ch.schiller.semaft.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.recording.gdt.importer.IGDTImportService;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.app.initialisation.LookupInitializer;
import ch.schiller.semaft.app.menu.ExitApplicationAction;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.EImportMode;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.semaft.settings.importexport.gdt.GdtSema2Settings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import javax.persistence.Persistence;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.junit.jupiter.api.Test;

/** Exit from the menu ends the program; MainApp.stop() stops its services and writes the shutdown audit entry. Ends the toolkit. */
class ShutdownTest
{
    /**
     * Uses its own database and services rather than the shared program of ManualEmrJobsTest, and
     * ends services that other classes could still need.
     */
    @Test
    void exitStopsTheServicesAndAuditsTheShutdown() throws Exception
    {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized
        }
        Platform.setImplicitExit(false);
        // Added without checking the lookup first, unlike ManualEmrJobsTest.
        ServiceLookup.add(new DeviceInfo());
        // a licence without recorder options: the header shows no device state
        ServiceLookup.add(Proxy.newProxyInstance(ShutdownTest.class.getClassLoader(), new Class<?>[] {ILicenseService.class},
                (proxy, method, args) -> {
                    // hasOption has no case here, so it falls to the default and answers false,
                    // like every other boolean method.
                    switch (method.getName()) {
                        case "optionProperty": return new SimpleBooleanProperty(false);
                        case "getOptions": case "getLicensedOptions": return EnumSet.noneOf(EOption.class);
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                }));
        ServiceLookup.add(Proxy.newProxyInstance(ShutdownTest.class.getClassLoader(), new Class<?>[] {ISecuritySubject.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? !method.getName().equals("isLocked")
                        : method.getName().equals("getPrincipal") ? "anna" : null));
        // A fresh database name means the audit log holds only the entries written during this
        // test.
        String url = "jdbc:hsqldb:mem:" + UUID.randomUUID() + ";sql.ignore_case=true";
        try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
            new Liquibase("ch/schiller/persistence/changelog/client/db.client.changelog-master.xml", new ClassLoaderResourceAccessor(),
                    DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection))).update("production");
        }
        ServiceLookup.add(Persistence.createEntityManagerFactory("semaft-pu",
                Map.of("javax.persistence.jdbc.url", url, "javax.persistence.jdbc.user", "SA", "javax.persistence.jdbc.password", "")));
        BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        // Automatic GDT import from a temporary folder, so that after the login the GDT import
        // service is running and the shutdown has something to stop.
        ImportSettings.DIRECTORY.set(Files.createTempDirectory("gdt").toString());
        ImportSettings.INTERFACE.set(EImportInterface.GDT);
        ImportSettings.MODE.set(EImportMode.Automatic);
        GdtSema2Settings.EMR_DEVICE.set("EMR1");
        GdtSema2Settings.DEVICE_ID.set("SEMA");
        new LookupInitializer().startup();
        ServiceLookup.add(new SemaFTShutdownManager());
        MainApp mainApp = new MainApp();
        MainAppSecurityListener login = new MainAppSecurityListener();
        login.setMainApp(mainApp);
        // setAccessible lets the test call showApplication whatever its access level.
        Method showApplication = MainAppSecurityListener.class.getDeclaredMethod("showApplication");
        showApplication.setAccessible(true);

        // the main window and its services as after the login
        onFx(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(new Pane()));
            // Fills MainApp's fields named stage and scene from the one new stage: the stage goes
            // into the field named stage and its scene into the other.
            for (String name : new String[] {"stage", "scene"}) {
                Field field = MainApp.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(mainApp, name.equals("stage") ? stage : stage.getScene());
            }
            showApplication.invoke(login);
            return null;
        });
        // An empty round trip through the FX queue: tasks already queued, including any that
        // showApplication queued, run before the assertion below.
        onFx(() -> null);
        assertTrue(ServiceLookup.lookup(IGDTImportService.class).isRunning());
        // the menu's exit; the launcher calls stop() once Platform.exit has ended the application
        onFx(() -> {
            // The action is handed no event.
            new ExitApplicationAction().handle(null);
            mainApp.stop();
            return null;
        });

        assertNull(ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get());
        assertTrue(TaskScheduler.getInstance().isShutdown());
        assertFalse(ServiceLookup.lookup(IGDTImportService.class).isRunning());
        // Sorted so that the comparison does not depend on the order in which the entries are
        // stored; List.of requires exactly these two entries.
        List<String> audit = new DatabaseAuditMessageService().getAuditMessageList(new Query<>(AuditMessage.class, null)).stream()
                .map(AuditMessage::getEventType).sorted().collect(Collectors.toList());
        assertEquals(List.of("ApplicationShutdown", "ApplicationStartup"), audit);
    }

    /**
     * Runs call on the FX thread and waits up to 30 s. Unlike the helper in ManualEmrJobsTest it
     * discards the result, but it still passes on an exception thrown inside.
     */
    private static void onFx(java.util.concurrent.Callable<Void> call) throws Exception
    {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                done.complete(call.call());
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        done.get(30, TimeUnit.SECONDS);
    }
}
