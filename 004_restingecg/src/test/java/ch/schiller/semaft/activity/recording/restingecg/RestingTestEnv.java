package ch.schiller.semaft.activity.recording.restingecg;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.semaft.activity.recording.restingecg.acquire.AcquireRestingEcgAction;
import ch.schiller.semaft.activity.recording.restingecg.acquire.RestingRecorderActivity;
import ch.schiller.semaft.activity.recording.restingecg.acquire.RestingRecorderModel;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.license.model.EOption;
import ch.schiller.recording.recg.analyze.RecgAcronymProvider;
import ch.schiller.recording.recg.report.RestingEcgReportModelConverter;
import ch.schiller.semaft.base.services.LoadReportRecordingFunction;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.recording.RecordingTestEnv;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.Set;

import javafx.scene.Scene;
import javafx.scene.layout.Pane;

/** Test helper: the recording parts' environment with the resting ECG's acronyms and report converter, a recorded resting ECG. */
public final class RestingTestEnv extends RecordingTestEnv {
    private static RestingEcgData recorded;

    private RestingTestEnv() {
    }

    /** Starts everything once per test JVM; the licence grants the given options. */
    public static synchronized void start(EOption... options) throws Exception {
        useLicense(options);
        if (!firstStart(RestingTestEnv.class)) {
            return;
        }
        standAlone("semaft-storage", "resting");
        // the main window without a header: stores and loads run without progress nodes
        ServiceLookup.add(window(new Scene(new Pane())));
        StateMachine stateMachine = new StateMachine(Set.of());
        stateMachine.initialActivityTypeProperty().set(ERecorderActivities.RestingRecorder);
        ServiceLookup.add(stateMachine);
        ServiceLookup.add(new RecgAcronymProvider());
        ServiceLookup.add(new RestingEcgReportModelConverter().withLoadRecordingFunction(new LoadReportRecordingFunction<>()));
        ServiceLookup.add(unlockedUser());
        privileges();
        ServiceLookup.add(new DatabaseWorkItemService());
    }

    /** A resting ECG recorded with the recorder activity from the simulated device, as the review receives it. */
    public static synchronized RestingEcgData recordedEcg() throws Exception {
        if (recorded == null) {
            devices();
            RestingRecorderModel model = fill(new RestingRecorderModel(), ERecordingType.RestingECG);
            TestNavigator navigator = new TestNavigator();
            RestingRecorderActivity activity = onFx(() -> {
                RestingRecorderActivity a = new RestingRecorderActivity();
                a.performCreate(model, navigator);
                a.performStart();
                a.performResume();
                return a;
            });
            waitFor(() -> DataDevices.getInstance().isRunning(), 20000);
            onFx(() -> {
                activity.getActivityActions().stream().filter(a -> AcquireRestingEcgAction.KEY.equals(a.getKey())).findFirst()
                        .orElseThrow().handle(null);
                return null;
            });
            waitFor(() -> !navigator.targets.isEmpty(), 40000);
            recorded = onFx(() -> {
                RestingEcgData data = model.getRestingEcgModel().fillRestingEcgDataWithModel(new RestingEcgData());
                activity.performPause();
                activity.performStop();
                return data;
            });
        }
        return recorded;
    }

    /** Enters the activity through a state machine, as the program does; its model comes from the factory. */
    public static StateMachine enter(ActivityType type, Activity<?> activity, WorkflowDataModel model) throws Exception {
        return enter(type, activity, model, ERecorderActivities.RestingRecorder);
    }
}
