package ch.schiller.semaft.activity.recording.spirometry;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderActivity;
import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.SpirometryRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.StartTrialAction;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderActivity;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.mvv.SpirometryMvvRecorderActivity;
import ch.schiller.semaft.activity.recording.spirometry.acquire.mvv.SpirometryMvvRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderActivity;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderModel;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.license.model.EOption;
import ch.schiller.recording.spiro.analyze.SpiroAcronymProvider;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.recording.RecordingTestEnv;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.scene.Scene;
import javafx.scene.layout.Pane;

/** Test helper: the recording parts' environment with the spirometry's acronyms, trials recorded from the simulated spirometer. */
public final class SpiroTestEnv extends RecordingTestEnv {
    private static SpirometryFvcRecorderModel recordedFvc;
    private static SpirometrySvcRecorderModel recordedSvc;
    private static SpirometryMvvRecorderModel recordedMvv;

    private SpiroTestEnv() {
    }

    /** Starts everything once per test JVM; the licence grants the given options. */
    public static synchronized void start(EOption... options) throws Exception {
        // the new licence comes first, so that listeners on the licence never see none
        List<ILicenseService> old = List.copyOf(ServiceLookup.lookupAll(ILicenseService.class));
        ServiceLookup.add(license(options));
        old.forEach(ServiceLookup::remove);
        if (!firstStart(SpiroTestEnv.class)) {
            return;
        }
        standAlone("semaft-storage", "spiro");
        // the main window without a header: stores and loads run without progress nodes
        ServiceLookup.add(window(new Scene(new Pane())));
        StateMachine stateMachine = new StateMachine(Set.of());
        stateMachine.initialActivityTypeProperty().set(ERecorderActivities.SpirometryRecorder);
        ServiceLookup.add(stateMachine);
        ServiceLookup.add(new SpiroAcronymProvider());
        ServiceLookup.add(unlockedUser());
        privileges();
        ServiceLookup.add(new DatabaseWorkItemService());
    }

    /** Where the FVC recorder of {@link #recordedFvc()} went. */
    public static final TestNavigator FVC_NAVIGATOR = new TestNavigator();

    /** One FVC trial recorded with the FVC recorder from the simulated spirometer. */
    public static synchronized SpirometryFvcRecorderModel recordedFvc() throws Exception {
        if (recordedFvc == null) {
            // one breathing cycle of the simulated patient: tidal breaths, full inspiration, forced expiration
            recordedFvc = record(new SpirometryFvcRecorderActivity(), new SpirometryFvcRecorderModel(), ESpirometryStepType.Pre_FVC,
                    FVC_NAVIGATOR, 19000);
        }
        return recordedFvc;
    }

    /** Where the SVC recorder of {@link #recordedSvc()} went. */
    public static final TestNavigator SVC_NAVIGATOR = new TestNavigator();

    /** One SVC trial of a breathing cycle recorded with the SVC recorder. */
    public static synchronized SpirometrySvcRecorderModel recordedSvc() throws Exception {
        if (recordedSvc == null) {
            recordedSvc = record(new SpirometrySvcRecorderActivity(), new SpirometrySvcRecorderModel(), ESpirometryStepType.Pre_SVC,
                    SVC_NAVIGATOR, 19000);
        }
        return recordedSvc;
    }

    /** Where the MVV recorder of {@link #recordedMvv()} went. */
    public static final TestNavigator MVV_NAVIGATOR = new TestNavigator();

    /** One MVV trial of 13 s recorded with the MVV recorder. */
    public static synchronized SpirometryMvvRecorderModel recordedMvv() throws Exception {
        if (recordedMvv == null) {
            recordedMvv = record(new SpirometryMvvRecorderActivity(), new SpirometryMvvRecorderModel(), ESpirometryStepType.Pre_MVV,
                    MVV_NAVIGATOR, 13000);
        }
        return recordedMvv;
    }

    /** The recorders of the recorded trials, by their step type. */
    public static final Map<ESpirometryStepType, Activity<?>> RECORDERS = new java.util.concurrent.ConcurrentHashMap<>();

    /** A trial of the recorder's test from the simulated spirometer, started and stopped with its start action. */
    private static <M extends AbstractSpirometryRecorderModel> M record(AbstractSpirometryRecorderActivity<M, ?> activity, M model,
            ESpirometryStepType step, TestNavigator navigator, long millis) throws Exception {
        devices();
        fill(model, ERecordingType.Spirometry);
        onFx(() -> {
            // as the hub hands on a new recording: its events carry the guideline and normals settings
            model.eventsProperty().set(fill(new SpirometryRecorderModel(), ERecordingType.Spirometry).createEventList());
            model.stepTypeProperty().set(step);
            activity.performCreate(model, navigator);
            activity.performStart();
            activity.performResume();
            return null;
        });
        ActivityAction start = onFx(() -> activity.getActivityActions().stream()
                .filter(a -> StartTrialAction.KEY.equals(a.getKey())).findFirst().orElseThrow());
        waitFor(() -> !start.isDisabled(), 10000);
        onFx(() -> { start.handle(null); return null; });
        Thread.sleep(millis);
        onFx(() -> { start.handle(null); return null; });
        waitFor(() -> !navigator.targets.isEmpty(), 10000);
        RECORDERS.put(step, activity);
        return model;
    }

    /** Enters the activity through a state machine, as the program does; its model comes from the factory. */
    public static StateMachine enter(ActivityType type, Activity<?> activity, WorkflowDataModel model) throws Exception {
        return enter(type, activity, model, ERecorderActivities.SpirometryRecorder);
    }
}
