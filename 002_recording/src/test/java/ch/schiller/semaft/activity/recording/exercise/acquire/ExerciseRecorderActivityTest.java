package ch.schiller.semaft.activity.recording.exercise.acquire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EExerciseStepType;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.MillimeterPaperLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.recording.exercise.ExerciseBorgUpdater;
import ch.schiller.recording.exercise.acquire.BorgEventAction;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController.BeatAnalysis;
import ch.schiller.recording.exercise.acquire.ENibpDevice;
import ch.schiller.recording.exercise.acquire.ETreadmillModel;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTableRow.EStepValue;
import ch.schiller.recording.exercise.acquire.LactateEventAction;
import ch.schiller.recording.exercise.acquire.protocols.setting.AvailableExerciseProtocolConfig;
import ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocol;
import ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocolSetting;
import ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocolStep;
import ch.schiller.ecg.dataprocessor.spi.device.ELoadValueType;
import ch.schiller.semaft.recording.acquire.ManualEventAction;
import ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseProtocolSettings;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.license.model.EOption;
import ch.schiller.recording.exercise.acquire.EExercisePhase;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.exercise.ExerciseTestEnv;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgOnlineDisplaySettings;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.ui.settings.ecg.XMLDeviceIdentification;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Window;
import javafx.scene.input.KeyCodeCombination;

import org.junit.jupiter.api.Test;

/**
 * The exercise recorder on the simulated ECG device, bike and BP200plus: rest, work stages with a blood pressure
 * measurement and manual events, recovery with the interpretation view, end, and the review opens; and on the treadmill
 * of the configured model.
 */
class ExerciseRecorderActivityTest {

    @Test
    void exerciseOnTheSimulatedBikeRunsThroughItsPhasesAndOpensTheReview() throws Exception {
        ExerciseTestEnv.start(EOption.ExerciseRecorder);
        DeviceManager deviceManager = simulatedDevices();
        // blood pressure from the BP200plus, bound as the program binds it; stages of one minute, so it is measured at once
        deviceManager.bikeNIBPDeviceProperty().bind(BicycleDeviceSettings.NIBP_DEVICE);
        BicycleDeviceSettings.NIBP_DEVICE.set(ENibpDevice.BP200plus);
        CustomExerciseProtocol protocol = new CustomExerciseProtocol("1 min", EExerciseType.Bicycle, false, false, false);
        for (int watt = 25; watt <= 100; watt += 25) {
            protocol.getStepList().add(step(EExerciseStepType.Work, watt));
        }
        protocol.getStepList().add(step(EExerciseStepType.Recover, 25));
        CustomExerciseProtocolSetting protocols = new CustomExerciseProtocolSetting();
        protocols.addProtocol(protocol);
        ExerciseProtocolSettings.CUSTOM_PROTOCOLS.set(protocols);
        ExerciseProtocolSettings.BIKE_PROTOCOLS.set(new AvailableExerciseProtocolConfig(List.of("1 min")));

        List<ActivityType> navigated = new CopyOnWriteArrayList<>();
        ExerciseRecorderModel model = new ExerciseRecorderModel();
        ExerciseRecorderActivity activity = recorder(model, EExerciseType.Bicycle, navigated);
        ActivityAction acquire = action(activity, AcquireExerciseEcgAction.class);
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
        // the J point picked in the recorder's average view
        ExerciseTestEnv.onFx(() -> {
            model.jPointProperty().set(EJPoint.J80);
            return null;
        });
        // a view switch in Work makes the curves of the average panes anew: after the next average, the rest reference starts
        // at the same sample as its average, in the single-lead pane and in the 12-lead pane
        List<AbstractAveragePane> panes = ExerciseTestEnv.onFx(() -> {
            ActivityView<?> view = activity.getCurrentView();
            new Scene(view.getNode(), 1600, 1000);
            view.getNode().applyCss();
            view.getNode().layout();
            activity.activateView(activity.getActivityViews().stream().filter(v -> v != view && v instanceof ExerciseRecorderView).findFirst().orElseThrow());
            activity.activateView(view);
            return List.of((AbstractAveragePane) view.getNode().lookup(".single-average-pane"), (AbstractAveragePane) view.getNode().lookup(".online-average-pane"));
        });
        // the online ECG is drawn on paper of the background colour setting
        assertEquals(EcgOnlineDisplaySettings.BACKGROUND_COLOR.get(), ExerciseTestEnv.onFx(() -> ((WaveDataWidget) panes.get(0).getScene().lookup(".online-ecg-view")
                .lookup(".wave-data-widget")).getLayeredCanvas().getLayers(MillimeterPaperLayer.class, true).get(0).backgroundColorProperty().get()));
        List<ISampleList> shown = ExerciseTestEnv.onFx(() -> curves(panes.get(1)).stream().map(AbstractEcgCurveLayer::getSamples).toList());
        assertTrue(ExerciseTestEnv.await(() -> !curves(panes.get(1)).stream().map(AbstractEcgCurveLayer::getSamples).toList().equals(shown), 5000));
        for (AbstractAveragePane pane : panes) {
            // and stays so when the pane narrows (a smaller font)
            List<List<Integer>> starts = ExerciseTestEnv.onFx(() -> {
                pane.resize(pane.getWidth() - 200, pane.getHeight());
                pane.layout();
                return pane.getLayeredCanvas().getLayers(CurveGroupLayer.class, true).stream()
                    .map(group -> group.getLayers(AbstractEcgCurveLayer.class, false).stream().map(AbstractEcgCurveLayer::getStartIndex).toList()).toList();
            });
            assertEquals(2, starts.size());
            assertEquals(starts.get(0), starts.get(1), "average and reference of " + pane.getClass().getSimpleName());
        }
        // the load pane's "-" (the bike model is Unsupported) lowers the first stage's 25 W to 20 W, and the METs shown follow
        List<String> shownLoad = ExerciseTestEnv.onFx(() -> {
            Parent view = activity.getCurrentView().getNode();
            ((Button) view.lookup("#BikeLoadValue").getParent().getChildrenUnmodifiable().get(0)).fire();
            return List.of(((Label) view.lookup("#BikeLoadValue")).getText(), ((Label) view.lookup("#MetsValue")).getText());
        });
        assertEquals(List.of("20 W", String.format(Locale.ROOT, "%.1f", (1.8 * 20 * 6.12 / 80 + 7) / 3.5)), shownLoad);
        // manual events, each entered in its dialog
        fire(action(activity, ManualEventAction.class), pane -> ((ComboBox<?>) pane.lookup(".combo-box")).getEditor().setText("Chest pain"));
        fire(action(activity, BorgEventAction.class), pane -> { });
        fire(action(activity, LactateEventAction.class), pane -> ((TextField) pane.lookup(".text-field")).setText("4,2"));
        // the blood pressure requested at the start of the stage takes the BP200plus 20 s
        Thread.sleep(22000);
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
        assertTrue(ExerciseTestEnv.await(() -> activity.currentViewProperty().get().getViewType() == EExerciseRecorderViews.InterpretationView,
                5000), "interpretation view shown in recovery");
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
        // a stage's average carries its QRS onset and offset; its ST slope is the one from the offset to the J point 80 ms on
        ExerciseStep stage = model.stepMapProperty().get().get(model.stepMapProperty().get().lastKey());
        IImmutableSampleList2D average = stage.getAverageSampleList();
        int onset = marker(average, EMarker.QRS_ONSET);
        int offset = marker(average, EMarker.QRS_OFFSET);
        int r = (int) Math.round(BeatAnalysis.BEFORE_R_MS * average.getMetaData().getSamplingFrequency().getHertz() / 1000);
        assertTrue(onset > 0 && onset < r && offset > r, "QRS onset " + onset + ", R " + r + ", offset " + offset);
        int lead = average.getMetaData().indexOf(EECGSignal.ECG_V5);
        int j = offset + (int) Math.round(0.080 * average.getMetaData().getSamplingFrequency().getHertz());
        double slope = (average.getValue(lead, j) - average.getValue(lead, offset)) * average.getMetaData().getResolution(lead).getValue() * 1000 / 0.080;
        assertEquals(slope, stage.getMeasurementMap().get(ELeadMeasurement.ST_SLOPE.getSignalForLead(EECGSignal.ECG_V5)).getValueInBaseUnit(), 0.01);

        // the events of the test: the blood pressure measured by the BP200plus and the manual ones
        List<Event> events = model.latestEventListProperty().get().getEvents();
        NIBPEvent nibp = (NIBPEvent) events.stream().filter(e -> e.getType() == EEventType.DEVICE_NIBP).findFirst().orElseThrow();
        assertTrue(nibp.getSystolic() > 100 && nibp.getSystolic() < 160 && nibp.getDiastolic() > 60 && nibp.getDiastolic() < 100);
        List<String> texts = events.stream().filter(e -> e.getType() == EEventType.MANUAL).map(e -> ((StringEvent) e).getText()).toList();
        assertTrue(texts.containsAll(List.of("Chest pain", ExerciseBorgUpdater.BORG_PREFIX + 13, LactateEventAction.format(4.2))), texts.toString());
        ExerciseTestEnv.onFx(() -> ServiceLookup.lookup(StateMachine.class).stop());
    }

    @Test
    void treadmillTestRunsModifiedBruceOnTheTreadmillOfTheConfiguredModel() throws Exception {
        ExerciseTestEnv.start(EOption.ExerciseRecorder);
        simulatedDevices().treadmillModelProperty().set(ETreadmillModel.MTM1500_Trackmaster);
        // the speed and grade (tenths of km/h and %) that the treadmill delivers last
        AtomicReference<List<Integer>> delivered = new AtomicReference<>(List.of());
        DataDevices.getInstance().addStorageListener((source, name, data) -> {
            int speed = data.getMetaData().indexOf(EStepValue.SPEED);
            if (speed >= 0) {
                delivered.set(List.of(data.getValue(speed, data.getSampleCount() - 1), data.getValue(speed + 1, data.getSampleCount() - 1)));
            }
        });
        List<ActivityType> navigated = new CopyOnWriteArrayList<>();
        ExerciseRecorderModel model = new ExerciseRecorderModel();
        ExerciseRecorderActivity activity = recorder(model, EExerciseType.Treadmill, navigated);
        ActivityAction acquire = action(activity, AcquireExerciseEcgAction.class);
        NextStageAction next = (NextStageAction) action(activity, NextStageAction.class);
        assertTrue(ExerciseTestEnv.await(() -> !acquire.isDisabled(), 30000), "treadmill and its first protocol ready");
        fire(acquire);
        assertTrue(ExerciseTestEnv.await(() -> !acquire.isDisabled(), 30000), "reference average at rest");
        while (ExerciseTestEnv.onFx(() -> next.exercisePhaseProperty().get()) != EExercisePhase.WORK) {
            fire(acquire);
        }
        // the first stage of Modified Bruce: 2.7 km/h at 0 %; Pause stops the belt, resume brings the stage back
        assertTrue(ExerciseTestEnv.await(() -> delivered.get().equals(List.of(27, 0)), 15000), delivered.get().toString());
        fire(action(activity, PauseResumeAction.class));
        assertTrue(ExerciseTestEnv.await(() -> delivered.get().equals(List.of(0, 0)), 15000), delivered.get().toString());
        fire(action(activity, PauseResumeAction.class));
        assertTrue(ExerciseTestEnv.await(() -> delivered.get().equals(List.of(27, 0)), 15000), delivered.get().toString());
        // the second stage at 5 %, raised by RIGHT to 2.8 km/h and by UP to 5.5 %
        fire(next);
        ExerciseTestEnv.onFx(() -> {
            activity.getAccelerators().get(new KeyCodeCombination(KeyCode.RIGHT)).run();
            activity.getAccelerators().get(new KeyCodeCombination(KeyCode.UP)).run();
            return null;
        });
        assertTrue(ExerciseTestEnv.await(() -> delivered.get().equals(List.of(28, 55)), 15000), delivered.get().toString());
        Thread.sleep(2000);
        fire(acquire);
        assertEquals(EExercisePhase.RECOVERY, ExerciseTestEnv.onFx(() -> next.exercisePhaseProperty().get()));
        Thread.sleep(2000);
        fire(acquire);
        assertTrue(ExerciseTestEnv.await(() -> navigated.contains(ERecorderActivities.ReviewExerciseEcg), 30000), "review opened");
        // the review's stages: speed and grade of the two work stages and of the recovery
        assertEquals(EExerciseType.Treadmill, model.exerciseTypeProperty().get());
        assertEquals(List.of(List.of(27, 0), List.of(28, 55), List.of(20, 0)), model.stepMapProperty().get().values().stream()
                .map(stage -> List.of(stage.getMeasurementMap().get(EStepValue.SPEED).getValue(), stage.getMeasurementMap().get(EStepValue.ELEVATION).getValue()))
                .toList());
        ExerciseTestEnv.onFx(() -> ServiceLookup.lookup(StateMachine.class).stop());
    }

    /** The program's device manager on the simulated devices, started once; its ECG device is the one of the settings. */
    private static synchronized DeviceManager simulatedDevices() throws Exception {
        if (ServiceLookup.lookup(DeviceManager.class) == null) {
            DeviceManager deviceManager = new DeviceManager();
            deviceManager.simulationDeviceProperty().set(true);
            ServiceLookup.add(deviceManager);
            // the simulated ECG device is found first; discoverers of real devices may fail here
            deviceManager.startup(() -> { });
        }
        DeviceManager deviceManager = ServiceLookup.lookup(DeviceManager.class);
        assertTrue(ExerciseTestEnv.await(() -> !deviceManager.getDevices().isEmpty(), 30000), "simulated ECG device");
        IEcgDevice device = deviceManager.getDevices().get(0);
        EcgSettings.ECG_DEVICE_ID.set(new XMLDeviceIdentification(device.getDeviceId().getDeviceType(), device.getDeviceId().getUniqueId()));
        return deviceManager;
    }

    /** The recorder of the exercise type on a patient of 80 kg, started by the program's state machine; its navigation is noted. */
    private static ExerciseRecorderActivity recorder(ExerciseRecorderModel model, EExerciseType type, List<ActivityType> navigated) throws Exception {
        Navigator navigator = new Navigator() {
            public boolean navigateToActivity(ActivityType type) { navigated.add(type); return true; }
            public boolean navigateBack() { return true; }
            public boolean navigateTo(ViewType viewType) { return true; }
        };
        ExerciseRecorderActivity activity = new ExerciseRecorderActivity();
        return ExerciseTestEnv.onFx(() -> {
            model.exerciseTypeProperty().set(type);
            model.genderProperty().set(EGender.Male);
            model.dateOfBirthProperty().set(LocalDate.of(1970, 1, 1));
            model.patientWeightProperty().set(80);
            model.patientHeightProperty().set(180);
            activity.performCreate(model, navigator);
            // the program's state machine starts it, so the recorder is its current activity
            ServiceLookup.lookup(StateMachine.class).start(ERecorderActivities.ExerciseRecorder, List.of(activity));
            return activity;
        });
    }

    /** The curves of the average pane, its averages and its references. */
    private static List<AbstractEcgCurveLayer> curves(AbstractAveragePane pane) {
        return pane.getLayeredCanvas().getLayers(AbstractEcgCurveLayer.class, true);
    }

    /** The first sample carrying the marker, or -1. */
    private static int marker(IImmutableSampleList2D samples, EMarker marker) {
        for (int i = 0; i < samples.getSampleCount(); i++) {
            if (marker.isSetIn(samples.getFlags(i))) {
                return i;
            }
        }
        return -1;
    }

    private static ActivityAction action(ExerciseRecorderActivity activity, Class<?> type) {
        return activity.getActivityActions().stream().filter(type::isInstance).findFirst().orElseThrow();
    }

    private static CustomExerciseProtocolStep step(EExerciseStepType type, int watt) {
        CustomExerciseProtocolStep step = new CustomExerciseProtocolStep(type, Duration.ofMinutes(type == EExerciseStepType.Work ? 1 : 6), true);
        step.setLoad(ELoadValueType.WATT, watt);
        return step;
    }

    /** Fires an action that asks in a dialog, fills the dialog and answers OK. */
    private static void fire(ActivityAction action, Consumer<DialogPane> fill) throws Exception {
        Platform.runLater(() -> action.handle(null));
        assertTrue(ExerciseTestEnv.await(() -> dialogPane() != null, 10000), "dialog of " + action.getClass().getSimpleName());
        ExerciseTestEnv.onFx(() -> {
            DialogPane pane = dialogPane();
            fill.accept(pane);
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
            return null;
        });
        assertTrue(ExerciseTestEnv.await(() -> dialogPane() == null, 10000));
    }

    private static DialogPane dialogPane() {
        return Window.getWindows().stream().filter(Window::isShowing).map(w -> w.getScene().getRoot().lookup(".dialog-pane"))
                .filter(DialogPane.class::isInstance).map(DialogPane.class::cast).findFirst().orElse(null);
    }

    private static void fire(ActivityAction action) throws Exception {
        ExerciseTestEnv.onFx(() -> {
            action.handle(null);
            return null;
        });
    }
}
