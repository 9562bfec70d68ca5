package ch.schiller.semaft.activity.recording.exercise.acquire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.license.model.EOption;
import ch.schiller.recording.exercise.acquire.EExercisePhase;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.exercise.ExerciseTestEnv;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.ui.settings.ecg.XMLDeviceIdentification;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;

import org.junit.jupiter.api.Test;

/** The exercise recorder on the simulated ECG device and bike: rest, work stages, recovery, end, and the review opens. */
class ExerciseRecorderActivityTest {

    @Test
    void exerciseOnTheSimulatedBikeRunsThroughItsPhasesAndOpensTheReview() throws Exception {
        ExerciseTestEnv.start(EOption.ExerciseRecorder);
        DeviceManager deviceManager = new DeviceManager();
        deviceManager.simulationDeviceProperty().set(true);
        ServiceLookup.add(deviceManager);
        // the simulated ECG device is found first; discoverers of real devices may fail here
        deviceManager.startup(() -> { });
        assertTrue(ExerciseTestEnv.await(() -> !deviceManager.getDevices().isEmpty(), 30000), "simulated ECG device");
        IEcgDevice device = deviceManager.getDevices().get(0);
        EcgSettings.ECG_DEVICE_ID.set(new XMLDeviceIdentification(device.getDeviceId().getDeviceType(), device.getDeviceId().getUniqueId()));

        List<ActivityType> navigated = new CopyOnWriteArrayList<>();
        Navigator navigator = new Navigator() {
            public boolean navigateToActivity(ActivityType type) { navigated.add(type); return true; }
            public boolean navigateBack() { return true; }
            public boolean navigateTo(ViewType viewType) { return true; }
        };
        ExerciseRecorderModel model = new ExerciseRecorderModel();
        ExerciseRecorderActivity activity = new ExerciseRecorderActivity();
        ActivityAction acquire = ExerciseTestEnv.onFx(() -> {
            model.exerciseTypeProperty().set(EExerciseType.Bicycle);
            model.genderProperty().set(EGender.Male);
            model.dateOfBirthProperty().set(LocalDate.of(1970, 1, 1));
            model.patientWeightProperty().set(80);
            model.patientHeightProperty().set(180);
            activity.performCreate(model, navigator);
            activity.performStart();
            activity.performResume();
            return activity.getActivityActions().stream().filter(a -> a instanceof AcquireExerciseEcgAction).findFirst().orElseThrow();
        });
        ActivityAction next = action(activity, NextStageAction.class);
        ActivityAction hold = action(activity, HoldResumeAction.class);
        NextStageAction phase = (NextStageAction) next;
        assertTrue(ExerciseTestEnv.await(() -> !acquire.isDisabled(), 30000), "devices and protocol ready");
        assertTrue(DataDevices.getInstance().getBikeDevice() != null);

        fire(acquire);
        assertEquals(EExercisePhase.PRE, ExerciseTestEnv.onFx(() -> phase.exercisePhaseProperty().get()));
        // the rest reference average needs some seconds of ECG
        assertTrue(ExerciseTestEnv.await(() -> !acquire.isDisabled(), 30000), "reference average at rest");
        while (ExerciseTestEnv.onFx(() -> phase.exercisePhaseProperty().get()) != EExercisePhase.WORK) {
            fire(acquire);
        }
        assertTrue(model.workitemStateLockedProperty().get());
        Thread.sleep(3000);
        fire(hold);
        assertTrue(ExerciseTestEnv.onFx(() -> ((HoldResumeAction) hold).holdProperty().get()));
        fire(hold);
        assertFalse(ExerciseTestEnv.onFx(() -> ((HoldResumeAction) hold).holdProperty().get()));
        fire(next);
        // the right arrow key raises the load of the stage by 5 W
        ExerciseTestEnv.onFx(() -> {
            activity.getAccelerators().get(new KeyCodeCombination(KeyCode.RIGHT)).run();
            return null;
        });
        Thread.sleep(3000);
        fire(acquire);
        assertEquals(EExercisePhase.RECOVERY, ExerciseTestEnv.onFx(() -> phase.exercisePhaseProperty().get()));
        Thread.sleep(2000);
        fire(acquire);
        assertTrue(ExerciseTestEnv.await(() -> navigated.contains(ERecorderActivities.ReviewExerciseEcg), 30000), "review opened");

        // the review model holds the recorded ECG, its stages and the heart-rate trend
        assertTrue(model.rhythmSampleDataProperty().get().getSampleCount() > 10 * 500);
        assertTrue(model.stepMapProperty().get().size() >= 3, "two work stages and the recovery");
        assertTrue(model.hrTrendDataBinding().get().getSampleCount() > 5);
        IImmutableSampleList2D load = model.loadTrendDataBinding().get();
        int loadSignal = load.getMetaData().indexOf(ENumericSignal.LOAD);
        int maxLoad = 0;
        for (int i = 0; i < load.getSampleCount(); i++) {
            maxLoad = Math.max(maxLoad, load.getValue(loadSignal, i));
        }
        assertEquals(55, maxLoad, "second stage of 50 W raised by the arrow key");
        ExerciseTestEnv.onFx(() -> activity.performStop());
    }

    private static ActivityAction action(ExerciseRecorderActivity activity, Class<?> type) {
        return activity.getActivityActions().stream().filter(type::isInstance).findFirst().orElseThrow();
    }

    private static void fire(ActivityAction action) throws Exception {
        ExerciseTestEnv.onFx(() -> {
            action.handle(null);
            return null;
        });
    }
}
