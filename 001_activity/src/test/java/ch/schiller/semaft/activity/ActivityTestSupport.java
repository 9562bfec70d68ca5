package ch.schiller.semaft.activity;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.deviceinfo.ISerialNumber;
import ch.schiller.deviceinfo.Version;
import ch.schiller.ecg.fileformat.sema.SemaFileExporter;
import ch.schiller.ecg.fileformat.sema.SemaFileImporter;
import ch.schiller.ecg.fileformat.sema.SemaFileLoader;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.configurableaction.ActionEditModeProperty;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.init.database.PersistenceInitializer;
import ch.schiller.semaft.init.programdata.ProgramDataInitializer;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.messaging.MessageService;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.IWorkflowDataModelFactory;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.ui.workflow.statemachine.Transition;
import ch.schiller.usermanagement.model.EPrivilege;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

/**
 * Test helper: the JavaFX toolkit, a stand-alone station with its embedded database in a test
 * domain, a licence and a user granting what a test names, and a navigator that records where a
 * job went.
 */
public final class ActivityTestSupport {
    private static boolean started;
    private static volatile ButtonType dialogAnswer;
    private static final Map<ActivityType, Supplier<WorkflowDataModel>> MODELS = new HashMap<>();
    private static final Set<EOption> OPTIONS = EnumSet.noneOf(EOption.class);
    private static final Set<EPrivilege> PRIVILEGES = EnumSet.noneOf(EPrivilege.class);

    private ActivityTestSupport() {
    }

    /** Starts the toolkit and, once per JVM, the station and its database. */
    public static synchronized void startStation() throws Exception {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized
        }
        // closing the last dialog must not end the toolkit
        Platform.setImplicitExit(false);
        if (started) {
            return;
        }
        started = true;
        ServiceLookup.add(deviceInfo());
        BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
        new ProgramDataInitializer("test-" + ProcessHandle.current().pid() + "-activity").startup();
        ServiceLookup.add(new DatabasePatientService());
        ServiceLookup.add(new DatabaseVisitService());
        ServiceLookup.add(new DatabaseRecordingService());
        ServiceLookup.add(new LocalStorageManager());
        // the file formats, as the program's lookup initializer registers them
        ServiceLookup.add(new SemaFileLoader());
        ServiceLookup.add(new SemaFileImporter());
        ServiceLookup.add(new SemaFileExporter());
        new PersistenceInitializer().startup();
        ServiceLookup.add(new DatabaseAuditMessageService());
        ServiceLookup.add(new AuditMessageFactory(() -> "station-1", () -> "tester"));
        ServiceLookup.add(new MessageService());
        ServiceLookup.add(new StateMachine(Set.of()));
        ServiceLookup.add(new ActionEditModeProperty());
        ServiceLookup.add((IWorkflowDataModelFactory) type -> MODELS.get(type).get());
    }

    /** The licence holds exactly the options, and the logged-in user exactly the privileges. */
    public static void grant(Set<EOption> options, EPrivilege... privileges) {
        OPTIONS.clear();
        OPTIONS.addAll(options);
        PRIVILEGES.clear();
        PRIVILEGES.addAll(List.of(privileges));
        if (ServiceLookup.lookup(ILicenseService.class) == null) {
            ServiceLookup.add(Proxy.newProxyInstance(ActivityTestSupport.class.getClassLoader(), new Class<?>[] {ILicenseService.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "hasOption": return OPTIONS.contains(args[0]);
                        case "optionProperty": return (ReadOnlyBooleanProperty) new SimpleBooleanProperty(OPTIONS.contains(args[0]));
                        case "getOptions": return EnumSet.allOf(EOption.class);
                        case "getExpirationDate": return LocalDate.MAX;
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                }));
            ServiceLookup.add(Proxy.newProxyInstance(ActivityTestSupport.class.getClassLoader(), new Class<?>[] {ISecuritySubject.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isAuthenticated": return true;
                        case "getPrincipal": case "getName": return "tester";
                        case "hasPermissions": return args[0] instanceof EPrivilege[] && PRIVILEGES.containsAll(List.of((EPrivilege[]) args[0]));
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                }));
            ServiceLookup.add(new ObservablePrivileges());
        }
        ServiceLookup.<ObservablePrivileges>lookup(ObservablePrivileges.class).update();
    }

    /** Stores a patient with one visit holding one resting ECG recorded now. */
    public static Recording storeRecording(String patientId, String lastname) throws Exception {
        Patient patient = new Patient();
        patient.setPatientId(patientId);
        patient.setLastname(lastname);
        Visit visit = new Visit();
        patient.addVisit(visit);
        new DatabasePatientService().storePatient(patient);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setStartTime(ZonedDateTime.now().minusMinutes(1));
        recording.setEndTime(ZonedDateTime.now());
        visit.addRecording(recording);
        RestingRhythmEcgData data = new RestingRhythmEcgData();
        data.setRecording(recording);
        new DatabaseRecordingService().storeRecording(recording, data);
        return recording;
    }

    /** Answers every dialog shown from now on with the given button. */
    public static synchronized void answerDialogs(ButtonType answer) throws Exception {
        boolean install = dialogAnswer == null;
        dialogAnswer = answer;
        if (!install) {
            return;
        }
        onFx(() -> {
            Window.getWindows().addListener((ListChangeListener<Window>) change -> {
                while (change.next()) {
                    for (Window window : change.getAddedSubList()) {
                        Platform.runLater(() -> {
                            if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane) {
                                Button button = (Button) ((DialogPane) window.getScene().getRoot()).lookupButton(dialogAnswer);
                                if (button != null) {
                                    button.fire();
                                }
                            }
                        });
                    }
                }
            });
            return null;
        });
    }

    /** Runs the action on the FX thread and returns its result. */
    public static <T> T onFx(Callable<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable ex) {
                result.completeExceptionally(ex);
            }
        });
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (TimeoutException busy) {
            StringBuilder where = new StringBuilder("FX thread busy:");
            Thread.getAllStackTraces().forEach((thread, stack) -> {
                if (thread.getName().contains("JavaFX Application")) {
                    for (StackTraceElement element : stack) {
                        where.append("\n  at ").append(element);
                    }
                }
            });
            throw new AssertionError(where.toString(), busy);
        }
    }

    /** Waits until the condition, read on the FX thread, holds. */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!onFx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Makes a state machine over the activities (with their models) and the transitions the program's
     * one, registers it in place of the former and enters the first activity.
     */
    @SuppressWarnings("unchecked")
    public static StateMachine startStateMachine(Map<Activity<?>, Supplier<WorkflowDataModel>> activities, Transition... transitions)
        throws Exception {
        StateMachine machine = new StateMachine(Set.of(transitions));
        activities.forEach((activity, model) -> MODELS.put(activity.getActivityType(), model));
        ServiceLookup.lookupAll(StateMachine.class).forEach(ServiceLookup::remove);
        ServiceLookup.add(machine);
        List<Activity<? extends WorkflowDataModel>> list = new ArrayList<>();
        activities.keySet().forEach(a -> list.add((Activity<? extends WorkflowDataModel>) a));
        onFx(() -> {
            machine.start(list.get(0).getActivityType(), list);
            return null;
        });
        return machine;
    }

    /** Creates, starts and resumes the activity as the state machine enters it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <M extends WorkflowDataModel> void enter(Activity<M> activity, M model, Navigator navigator) throws Exception {
        onFx(() -> {
            ((Activity) activity).performCreate(model, navigator);
            activity.performStart();
            activity.performResume();
            return null;
        });
    }

    /** A navigator that notes each activity asked for and enters none. */
    public static final class RecordingNavigator implements Navigator {
        public final List<Object> targets = new ArrayList<>();

        @Override
        public boolean navigateToActivity(ActivityType type) {
            targets.add(type);
            return true;
        }

        @Override
        public boolean navigateBack() {
            targets.add("back");
            return true;
        }

        @Override
        public boolean navigateTo(ViewType viewType) {
            targets.add(viewType);
            return true;
        }
    }

    private static IDeviceInfo deviceInfo() {
        return new IDeviceInfo() {
            public String getApplicationId() { return "semaft-test"; }
            public Version getVersion() { return new Version("1.0.1", 1); }
            public String getDeviceModel() { return "CS-104"; }
            public String getDeviceId() { return "station-1"; }
            public ISerialNumber getSerialNumber() {
                return new ISerialNumber() {
                    public String getAsString() { return "1234.56789"; }
                    public String getSequenceNumberAsString() { return "56789"; }
                    public int getSequenceNumber() { return 56789; }
                    public String getNumberGroupAsString() { return "1234"; }
                    public int getNumberGroup() { return 1234; }
                };
            }
            public Set<Integer> getSerialNumberGroups() { return Set.of(1234); }
            public String getHardwareDeviceId() { return "hw-1"; }
            public String getHardwareRevision() { return "1"; }
        };
    }
}
