package ch.schiller.recording.exercise.acquire;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.device.ELoadUnit;
import ch.schiller.ecg.dataprocessor.spi.device.ELoadValueType;
import ch.schiller.ecg.dataprocessor.spi.device.IBikeDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.dataprocessor.spi.device.INibpDevice;
import ch.schiller.ecg.dataprocessor.spi.device.ITreadmillDevice;
import ch.schiller.ecg.dataprocessor.spi.device.LoadValue;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.EExerciseStepType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTableRow;
import ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocolStep;
import ch.schiller.recording.ui.EMandatoryRecordingField;
import ch.schiller.services.datamanager.DataDevices;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.ExerciseEcgDataController, written from
// its callers: runs an exercise test. It takes the ECG and the vital values from the data devices, steps through the
// phases PRE, WARMUP, WORK and RECOVERY and the stages of the protocol, sets the load of the bicycle or treadmill, asks
// for blood pressure, and computes once a second the heart rate, the average beat of the last 10 s and its ST level
// and slope per lead; at the end of each stage it keeps the stage, and at the end it fills the exercise model.
public class ExerciseEcgDataController
{
    /** The patient fields an exercise test needs by default (target heart rate and load). */
    public static final List<EMandatoryRecordingField> MANDATORY_FIELDS = List.of(EMandatoryRecordingField.DateOfBirth,
        EMandatoryRecordingField.Gender, EMandatoryRecordingField.Height, EMandatoryRecordingField.Weight);

    private static final Logger LOG = LoggerFactory.getLogger(ExerciseEcgDataController.class);
    private static final int WINDOW_MS = 10_000;
    private static final int LOAD_STEP_WATT = 5;
    private static final double SPEED_STEP_KMH = 0.1;
    private static final double ELEVATION_STEP_PERCENT = 0.5;
    private static final int NIBP_BEFORE_STAGE_END_MS = 60_000;
    private static final int RECOVERY_NIBP_INTERVAL_MS = 120_000;
    private static final List<ISignal> TREND_SIGNALS = List.of(ENumericSignal.HR, ENumericSignal.LOAD, ENumericSignal.METS,
        ENumericSignal.ST_AMPLITUDE, ENumericSignal.ST_SLOPE, ENumericSignal.NIBP_SYS, ENumericSignal.NIBP_DIA, ENumericSignal.SPO2_1);
    private static final List<Resolution> TREND_RESOLUTIONS = List.of(Resolution.ONE, Resolution.ONE, Resolution.create(1, EResolution.DECI),
        Resolution.ONE_MICRO, Resolution.create(1, EResolution.CENTI), Resolution.ONE, Resolution.ONE, Resolution.ONE);

    private final Duration maxDuration;
    private final boolean advanceStagesByTime;
    private final ExerciseEcgAcquireModel model = new ExerciseEcgAcquireModel();
    private final ReadOnlyBooleanWrapper running = new ReadOnlyBooleanWrapper();
    private final ReadOnlyBooleanWrapper busy = new ReadOnlyBooleanWrapper();
    private final ReadOnlyBooleanWrapper nibpAlert = new ReadOnlyBooleanWrapper();
    private final BooleanProperty useDeviceNibp = new SimpleBooleanProperty();
    private final BooleanProperty nibpMeasurementsDisabled = new SimpleBooleanProperty();
    private final BooleanProperty stagePrintoutDisabled = new SimpleBooleanProperty();
    private final DataDevices.IDataListener storageListener = (source, name, data) -> samplesReceived(data);
    private final Timeline clock = new Timeline(new KeyFrame(javafx.util.Duration.seconds(1), event -> tick()));
    private final Object lock = new Object();

    private IBikeDevice bikeDevice;
    private ITreadmillDevice treadmillDevice;
    private Runnable onFinished;
    private AbstractExerciseStepPrinter stepPrinter;

    private MutableSampleArray2D ecg;
    private MutableSampleArray2D trend;
    private final SortedMap<Integer, ExerciseStep> steps = new TreeMap<>();
    private final Map<EExerciseReferenceType, ExerciseReference> references = new EnumMap<>(EExerciseReferenceType.class);
    private IImmutableMeasurementSet lastMeasurements;
    private IImmutableMeasurementSet maxLoadMeasurements;
    private ZonedDateTime startTime;
    private ZonedDateTime endTime;
    private long testMs;
    private long phaseMs;
    private long stageMs;
    private int stageStartMs;
    private long lastNibpRequestMs = -1;
    private int maxLoad;
    private volatile boolean heartRateFromDevice;

    public ExerciseEcgDataController(Duration maxDuration, boolean advanceStagesByTime)
    {
        this.maxDuration = maxDuration;
        this.advanceStagesByTime = advanceStagesByTime;
        clock.setCycleCount(Timeline.INDEFINITE);
        model.protocolProperty().addListener((obs, oldValue, newValue) -> updateTargets());
        model.patientWeightProperty().addListener((obs, oldValue, newValue) -> updateTargets());
        model.patientDateOfBirthProperty().addListener((obs, oldValue, newValue) -> updateTargets());
        // the METs follow the load also where the load pane's buttons set it on the model
        final ChangeListener<Number> mets = (obs, oldValue, newValue) -> updateMets();
        model.loadProperty().addListener(mets);
        model.treadmillSpeedProperty().addListener(mets);
        model.elevationProperty().addListener(mets);
    }

    public ExerciseEcgAcquireModel getDataModel()
    {
        return model;
    }

    public ReadOnlyBooleanProperty runningProperty()
    {
        return running.getReadOnlyProperty();
    }

    /** True while the recorded data are being put together at the end. */
    public ReadOnlyBooleanProperty busyProperty()
    {
        return busy.getReadOnlyProperty();
    }

    /** True for a moment when a blood pressure measurement is due. */
    public ReadOnlyBooleanProperty nibpAlertProperty()
    {
        return nibpAlert.getReadOnlyProperty();
    }

    /** Whether the blood pressure device is started by the test, or the user measures by hand. */
    public BooleanProperty useDeviceNibpProperty()
    {
        return useDeviceNibp;
    }

    public BooleanProperty nibpMeasurementsDisabledProperty()
    {
        return nibpMeasurementsDisabled;
    }

    public BooleanProperty stagePrintoutDisabledProperty()
    {
        return stagePrintoutDisabled;
    }

    public void setOnFinished(Runnable onFinished)
    {
        this.onFinished = onFinished;
    }

    public void setExerciseStepPrinter(AbstractExerciseStepPrinter stepPrinter)
    {
        this.stepPrinter = stepPrinter;
    }

    public void setProtocol(IExerciseProtocol protocol)
    {
        model.protocolProperty().set(protocol);
    }

    public void setDevice(IBikeDevice device)
    {
        this.bikeDevice = device;
    }

    public void setDevice(ITreadmillDevice device)
    {
        this.treadmillDevice = device;
    }

    /** True when the protocol gives loads per kg of body weight and the weight is missing. */
    public boolean checkPatientWeightNecessaryButMissing()
    {
        final IExerciseProtocol protocol = model.protocolProperty().get();
        final boolean perKg = protocol != null && protocol.getSteps().stream()
            .anyMatch(step -> step.getLoads().containsKey(ELoadValueType.WATT_PER_KILOGRAMM));
        final Integer weight = model.patientWeightProperty().get();
        return perKg && (weight == null || weight <= 0);
    }

    /** Starts the recording at rest. */
    public void startPre()
    {
        final IExerciseProtocol protocol = model.protocolProperty().get();
        if (protocol == null || protocol.getSteps().stream().noneMatch(CustomExerciseProtocolStep::isWork))
        {
            throw new IllegalStateException("No protocol with work stages selected");
        }
        if (model.exerciseTypeProperty().get() != EExerciseType.Bicycle && model.exerciseTypeProperty().get() != EExerciseType.Treadmill)
        {
            throw new IllegalStateException("Unsupported exercise type " + model.exerciseTypeProperty().get());
        }
        synchronized (lock)
        {
            ecg = null;
            trend = MutableSampleArray2D.createEmptyArray(new ISampleList2D.MetaData(SamplingFrequency._1HZ, TREND_SIGNALS, TREND_RESOLUTIONS),
                (int) maxDuration.getSeconds());
        }
        steps.clear();
        references.clear();
        lastMeasurements = null;
        maxLoadMeasurements = null;
        maxLoad = 0;
        model.getEvents().removeAll(new ArrayList<>(model.getEvents().getEvents()));
        model.getTrendSampleLists().clear();
        model.referenceAverageProperty().set(null);
        model.last10sRhythmProperty().set(null);
        model.last10sAverageProperty().set(null);
        model.last10sMeasurementsProperty().set(null);
        model.heartRateProperty().set(null);
        model.systolicProperty().set(null);
        model.diastolicProperty().set(null);
        model.spo2Property().set(null);
        model.borgProperty().set(null);
        model.lactateProperty().set(null);
        model.initRecoveryProperty().set(false);
        model.fullRecoveryProperty().set(false);
        model.holdProperty().set(false);
        model.pauseProperty().set(false);
        startTime = ZonedDateTime.now();
        endTime = null;
        testMs = 0;
        lastNibpRequestMs = -1;
        heartRateFromDevice = false;
        enterPhase(EExercisePhase.PRE, null, -1);
        DataDevices.getInstance().addStorageListener(storageListener);
        running.set(true);
        clock.playFromStart();
    }

    /** Leaves the pre-phase, or moves on to the next stage. */
    public void next()
    {
        switch (model.exercisePhaseProperty().get())
        {
            case PRE:
                keepReference(EExerciseReferenceType.Rest);
                if (model.protocolProperty().get().hasWarmup())
                {
                    enterPhase(EExercisePhase.WARMUP, EExerciseStepType.Work, 0);
                    applyStageLoad();
                }
                else
                {
                    startWork();
                }
                break;
            case WARMUP:
                startWork();
                break;
            case WORK:
            case RECOVERY:
                nextStage();
                break;
            default:
                break;
        }
    }

    public void startWork()
    {
        if (model.exercisePhaseProperty().get() == EExercisePhase.PRE)
        {
            keepReference(EExerciseReferenceType.Rest);
        }
        enterPhase(EExercisePhase.WORK, EExerciseStepType.Work, 0);
        applyStageLoad();
    }

    /** Lowers the load to that of the recovery while the work phase goes on. */
    public void initRecovery()
    {
        model.initRecoveryProperty().set(true);
        applyLoad(recoverySteps().isEmpty() ? null : recoverySteps().get(0));
    }

    public void startRecovery()
    {
        keepReference(EExerciseReferenceType.MaxLoad);
        maxLoadMeasurements = lastMeasurements;
        finishStage();
        model.holdProperty().set(false);
        model.pauseProperty().set(false);
        enterPhase(EExercisePhase.RECOVERY, EExerciseStepType.Recover, 0);
        applyStageLoad();
    }

    /** Stops the load for the rest of the recovery. */
    public void fullRecovery()
    {
        model.fullRecoveryProperty().set(true);
        setLoad(0, 0, 0);
    }

    /** Keeps the current stage (its load and time) until resumed. */
    public void hold()
    {
        model.holdProperty().set(true);
    }

    /** Stops the treadmill until resumed. */
    public void pause()
    {
        model.pauseProperty().set(true);
        setLoad(0, 0, 0);
    }

    public void resume()
    {
        final boolean wasPaused = model.pauseProperty().get();
        model.holdProperty().set(false);
        model.pauseProperty().set(false);
        if (wasPaused)
        {
            applyStageLoad();
        }
    }

    public void increaseLoad()
    {
        setLoad(model.loadProperty().get() + LOAD_STEP_WATT, 0, 0);
    }

    public void decreaseLoad()
    {
        setLoad(Math.max(0, model.loadProperty().get() - LOAD_STEP_WATT), 0, 0);
    }

    public void increaseSpeed()
    {
        setLoad(0, model.treadmillSpeedProperty().get() + SPEED_STEP_KMH, model.elevationProperty().get());
    }

    public void decreaseSpeed()
    {
        setLoad(0, Math.max(0, model.treadmillSpeedProperty().get() - SPEED_STEP_KMH), model.elevationProperty().get());
    }

    public void increaseElevation()
    {
        setLoad(0, model.treadmillSpeedProperty().get(), model.elevationProperty().get() + ELEVATION_STEP_PERCENT);
    }

    public void decreaseElevation()
    {
        setLoad(0, model.treadmillSpeedProperty().get(), Math.max(0, model.elevationProperty().get() - ELEVATION_STEP_PERCENT));
    }

    /** Ends the test; the data are kept for the review. */
    public void stopRecording()
    {
        if (!running.get())
        {
            return;
        }
        finishStage();
        model.addEvent(new StringEvent(EEventType.END_RECORD, (int) testMs, null));
        endTime = ZonedDateTime.now();
        stopAcquisition();
        if (onFinished != null)
        {
            onFinished.run();
        }
    }

    /** Ends the test and drops its data. */
    public void cancelRecording()
    {
        stopAcquisition();
        synchronized (lock)
        {
            ecg = null;
        }
        steps.clear();
        references.clear();
    }

    public void reset()
    {
        cancelRecording();
        model.protocolProperty().set(null);
    }

    /** Fills the exercise model with the recorded test. */
    public void updateDataModel(IExerciseEcgModel target)
    {
        runOnFxThread(() -> busy.set(true));
        try
        {
            final IImmutableSampleList2D rhythm;
            final IImmutableSampleList2D trends;
            synchronized (lock)
            {
                rhythm = ecg == null ? null : ecg.cloneReadOnly();
                trends = trend == null ? null : trend.cloneReadOnly();
            }
            final IImmutableMeasurementSet measurements = maxLoadMeasurements != null ? maxLoadMeasurements : lastMeasurements;
            final SortedMap<Integer, ExerciseStep> stepCopy = new TreeMap<>(steps);
            final Map<EExerciseReferenceType, ExerciseReference> referenceCopy = new EnumMap<>(EExerciseReferenceType.class);
            referenceCopy.putAll(references);
            final Runnable fill = () ->
            {
                target.recordingTypeProperty().set(ERecordingType.ExerciseECG);
                target.exerciseTypeProperty().set(model.exerciseTypeProperty().get());
                target.recordingStartTimeProperty().set(startTime);
                target.recordingEndTimeProperty().set(endTime);
                final IEcgDevice device = DataDevices.getInstance().getEcgDevice();
                target.deviceModelProperty().set(device == null ? null : device.getDeviceId().getDeviceType());
                target.serialNrProperty().set(device == null ? null : device.getDeviceId().getUniqueId());
                target.leadconfigProperty().set(model.leadConfigurationProperty().get());
                if (!target.powerlineFilterProperty().isBound())
                {
                    target.powerlineFilterProperty().set(model.powerlineFilterProperty().get());
                }
                target.rhythmSampleDataProperty().set(rhythm);
                target.getTrendSampleLists().setAll(trends == null ? List.of() : List.of(trends));
                target.originalEventListProperty().set(model.getEvents().cloneImmutable());
                target.latestEventListProperty().set(model.getEvents().cloneImmutable());
                target.stepMapProperty().set(stepCopy);
                target.referencesProperty().set(referenceCopy);
                target.measurementsProperty().set(measurements);
                target.newRecordingProperty().set(true);
                model.getInterpretations().forEach(target::addInterpretation);
                if (model.interpretationCategoryProperty().get() != null)
                {
                    target.interpretationCategoryProperty().set(model.interpretationCategoryProperty().get());
                }
            };
            if (Platform.isFxApplicationThread())
            {
                fill.run();
            }
            else
            {
                final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
                Platform.runLater(() ->
                {
                    try
                    {
                        fill.run();
                    }
                    finally
                    {
                        done.countDown();
                    }
                });
                done.await();
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        finally
        {
            runOnFxThread(() -> busy.set(false));
        }
    }

    private static void runOnFxThread(Runnable runnable)
    {
        if (Platform.isFxApplicationThread())
        {
            runnable.run();
        }
        else
        {
            Platform.runLater(runnable);
        }
    }

    private void stopAcquisition()
    {
        clock.stop();
        DataDevices.getInstance().removeStorageListener(storageListener);
        setLoad(0, 0, 0);
        running.set(false);
        nibpAlert.set(false);
        model.exercisePhaseProperty().set(EExercisePhase.STOPPED);
        model.currentStepTypeProperty().set(null);
        model.stepIndexProperty().set(-1);
    }

    /** Takes the samples of the data devices: ECG leads into the recording, numeric values as the latest vitals. */
    private void samplesReceived(IImmutableSampleList2D samples)
    {
        if (samples == null || samples.getSampleCount() == 0)
        {
            return;
        }
        final List<ISignal> signals = samples.getMetaData().getSignalIds();
        if (signals.stream().anyMatch(signal -> signal instanceof EECGSignal))
        {
            synchronized (lock)
            {
                if (ecg == null || !ecg.getMetaData().getSignalIds().equals(signals))
                {
                    ecg = MutableSampleArray2D.createEmptyArray(samples.getMetaData(),
                        (int) samples.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(60_000));
                }
                ecg.add(samples);
            }
            return;
        }
        final Integer hr = lastValue(samples, ENumericSignal.HR);
        final Integer sys = lastValue(samples, ENumericSignal.NIBP_SYS);
        final Integer dia = lastValue(samples, ENumericSignal.NIBP_DIA);
        final Integer spo2 = lastValue(samples, ENumericSignal.SPO2_1);
        Platform.runLater(() ->
        {
            if (hr != null)
            {
                heartRateFromDevice = true;
                model.heartRateProperty().set(hr);
            }
            if (sys != null && dia != null)
            {
                model.systolicProperty().set(sys);
                model.diastolicProperty().set(dia);
                model.addEvent(new NIBPEvent(useDeviceNibp.get() ? EEventType.DEVICE_NIBP : EEventType.MANUAL_NIBP, (int) testMs, sys, dia));
            }
            if (spo2 != null)
            {
                model.spo2Property().set(spo2);
            }
        });
    }

    private static Integer lastValue(ISampleList2D samples, ISignal signal)
    {
        final int index = samples.getMetaData().indexOf(signal);
        if (index < 0)
        {
            return null;
        }
        for (int i = samples.getSampleCount() - 1; i >= 0; i--)
        {
            final int value = samples.getValue(index, i);
            if (value != ISampleList.INVALID_VALUE)
            {
                return (int) Math.round(value * samples.getMetaData().getResolution(index).getValue());
            }
        }
        return null;
    }

    /** Once a second: times, stage changes, ramp load, analysis of the last 10 s, trends and blood pressure requests. */
    void tick()
    {
        testMs += 1000;
        phaseMs += 1000;
        if (!model.holdProperty().get() && !model.pauseProperty().get())
        {
            stageMs += 1000;
        }
        model.testDurationProperty().set(Duration.ofMillis(testMs));
        model.phaseDurationProperty().set(Duration.ofMillis(phaseMs));
        model.stepDurationProperty().set(Duration.ofMillis(stageMs));
        analyseLastSeconds();
        appendTrend();
        final CustomExerciseProtocolStep step = currentStep();
        final EExercisePhase phase = model.exercisePhaseProperty().get();
        if (step != null && (phase == EExercisePhase.WORK || phase == EExercisePhase.RECOVERY))
        {
            if (model.protocolProperty().get().hasRamp() && phase == EExercisePhase.WORK && !model.initRecoveryProperty().get())
            {
                applyRampLoad(step);
            }
            requestNibpIfDue(step, phase);
            if (advanceStagesByTime && !model.holdProperty().get() && !model.pauseProperty().get() && !step.getDuration().isZero()
                && stageMs >= step.getDuration().toMillis())
            {
                nextStage();
            }
        }
        if (testMs >= maxDuration.toMillis())
        {
            stopRecording();
        }
    }

    private void enterPhase(EExercisePhase phase, EExerciseStepType stepType, int index)
    {
        model.exercisePhaseProperty().set(phase);
        model.currentStepTypeProperty().set(stepType);
        phaseMs = 0;
        startStage(index);
    }

    private void startStage(int index)
    {
        model.stepIndexProperty().set(index);
        stageMs = 0;
        stageStartMs = (int) testMs;
        lastNibpRequestMs = -1;
        final CustomExerciseProtocolStep step = currentStep();
        model.stepLengthProperty().set(step == null || model.exercisePhaseProperty().get() == EExercisePhase.WARMUP ? Duration.ZERO
            : step.getDuration());
        final EExercisePhase phase = model.exercisePhaseProperty().get();
        if (index >= 0 && (phase == EExercisePhase.WORK || phase == EExercisePhase.RECOVERY))
        {
            model.addEvent(new StringEvent(EEventType.START_SUBRECORD, (int) testMs, model.exercisePhaseProperty().get() + " " + (index + 1)));
        }
    }

    private void nextStage()
    {
        final List<CustomExerciseProtocolStep> phaseSteps = model.exercisePhaseProperty().get() == EExercisePhase.RECOVERY ? recoverySteps()
            : workSteps();
        finishStage();
        final int next = Math.min(model.stepIndexProperty().get() + 1, phaseSteps.size() - 1);
        startStage(next);
        if (!model.initRecoveryProperty().get() || model.exercisePhaseProperty().get() == EExercisePhase.RECOVERY)
        {
            applyStageLoad();
        }
    }

    /** Keeps the stage that ends: the last 10 s of rhythm, their average beat and measurements; prints it when asked. */
    private void finishStage()
    {
        final IImmutableSampleList2D rhythm = model.last10sRhythmProperty().get();
        final IImmutableSampleList2D average = model.last10sAverageProperty().get();
        final EExercisePhase phase = model.exercisePhaseProperty().get();
        if (rhythm == null || average == null || (phase != EExercisePhase.WORK && phase != EExercisePhase.RECOVERY))
        {
            return;
        }
        final ExerciseStep step = new ExerciseStep(rhythm, average);
        step.setMeasurementMap(lastMeasurements);
        steps.put(stageStartMs, step);
        if (phase == EExercisePhase.WORK)
        {
            maxLoad = Math.max(maxLoad, (int) Math.round(model.loadProperty().get()));
            if (model.maxLoadTypeProperty().get() == EMaxLoadType.Time && model.maxLoadTimeProperty().get() > 0
                && phaseMs >= model.maxLoadTimeProperty().get() * 1000L && maxLoadMeasurements == null)
            {
                maxLoadMeasurements = lastMeasurements;
            }
        }
        if (!stagePrintoutDisabled.get() && stepPrinter != null && stepPrinter.getStepPrintoutFormat() != null)
        {
            try
            {
                stepPrinter.print();
            }
            catch (RuntimeException e)
            {
                LOG.error("Stage printout failed", e);
            }
        }
    }

    private void keepReference(EExerciseReferenceType type)
    {
        final IImmutableSampleList2D average = model.last10sAverageProperty().get();
        if (average != null)
        {
            references.put(type, new ExerciseReference((int) testMs, average, lastMeasurements));
            if (type == EExerciseReferenceType.Rest)
            {
                model.referenceAverageProperty().set(average);
            }
        }
    }

    private CustomExerciseProtocolStep currentStep()
    {
        final IExerciseProtocol protocol = model.protocolProperty().get();
        final int index = model.stepIndexProperty().get();
        if (protocol == null || index < 0)
        {
            return null;
        }
        final List<CustomExerciseProtocolStep> list = model.exercisePhaseProperty().get() == EExercisePhase.RECOVERY ? recoverySteps()
            : workSteps();
        return index < list.size() ? list.get(index) : null;
    }

    private List<CustomExerciseProtocolStep> workSteps()
    {
        final List<CustomExerciseProtocolStep> list = new ArrayList<>();
        model.protocolProperty().get().getSteps().stream().filter(CustomExerciseProtocolStep::isWork).forEach(list::add);
        return list;
    }

    private List<CustomExerciseProtocolStep> recoverySteps()
    {
        final List<CustomExerciseProtocolStep> list = new ArrayList<>();
        if (model.protocolProperty().get() != null)
        {
            model.protocolProperty().get().getSteps().stream().filter(step -> step.getType() == EExerciseStepType.Recover).forEach(list::add);
        }
        return list;
    }

    private void applyStageLoad()
    {
        if (!model.fullRecoveryProperty().get())
        {
            applyLoad(currentStep());
        }
    }

    private void applyLoad(CustomExerciseProtocolStep step)
    {
        if (step == null)
        {
            return;
        }
        setLoad(wattOf(step), step.getLoad(ELoadValueType.SPEED), step.getLoad(ELoadValueType.ELEVATION));
    }

    /** In a ramp the load rises evenly from that of the stage to that of the next one. */
    private void applyRampLoad(CustomExerciseProtocolStep step)
    {
        final List<CustomExerciseProtocolStep> work = workSteps();
        final int index = model.stepIndexProperty().get();
        if (index + 1 >= work.size() || step.getDuration().isZero())
        {
            return;
        }
        final CustomExerciseProtocolStep next = work.get(index + 1);
        final double fraction = Math.min(1.0, (double) stageMs / step.getDuration().toMillis());
        setLoad(wattOf(step) + (wattOf(next) - wattOf(step)) * fraction,
            step.getLoad(ELoadValueType.SPEED) + (next.getLoad(ELoadValueType.SPEED) - step.getLoad(ELoadValueType.SPEED)) * fraction,
            step.getLoad(ELoadValueType.ELEVATION)
                + (next.getLoad(ELoadValueType.ELEVATION) - step.getLoad(ELoadValueType.ELEVATION)) * fraction);
    }

    private double wattOf(CustomExerciseProtocolStep step)
    {
        final Integer weight = model.patientWeightProperty().get();
        final double perKg = step.getLoad(ELoadValueType.WATT_PER_KILOGRAMM);
        return perKg > 0 && weight != null ? perKg * weight : step.getLoad(ELoadValueType.WATT);
    }

    /** Sets the load of the device in use and the METs it means. */
    private void setLoad(double watt, double speedKmh, double elevationPercent)
    {
        if (model.exerciseTypeProperty().get() == EExerciseType.Treadmill)
        {
            model.treadmillSpeedProperty().set(speedKmh);
            model.elevationProperty().set(elevationPercent);
            if (treadmillDevice != null)
            {
                final Map<ELoadValueType, LoadValue> load = new EnumMap<>(ELoadValueType.class);
                load.put(ELoadValueType.SPEED, new LoadValue(speedKmh, ELoadUnit.KMH));
                load.put(ELoadValueType.ELEVATION, new LoadValue(elevationPercent, ELoadUnit.PERCENT));
                treadmillDevice.setLoad(load);
            }
        }
        else
        {
            model.loadProperty().set(watt);
            if (bikeDevice != null)
            {
                final Map<ELoadValueType, LoadValue> load = new EnumMap<>(ELoadValueType.class);
                load.put(ELoadValueType.WATT, new LoadValue(Math.round(watt), ELoadUnit.WATT));
                bikeDevice.setLoad(load);
            }
        }
        updateMets();
    }

    /** The METs of the load, speed and grade in the model. */
    private void updateMets()
    {
        final Integer weight = model.patientWeightProperty().get();
        if (model.exerciseTypeProperty().get() == EExerciseType.Treadmill)
        {
            final double speedKmh = model.treadmillSpeedProperty().get();
            final double metersPerMinute = speedKmh * 1000 / 60;
            final double vo2 = 3.5 + 0.1 * metersPerMinute + 1.8 * metersPerMinute * model.elevationProperty().get() / 100;
            model.metsProperty().set(speedKmh <= 0 ? 1.0 : vo2 / 3.5);
        }
        else
        {
            final double kg = weight == null || weight <= 0 ? 75 : weight;
            model.metsProperty().set((1.8 * model.loadProperty().get() * 6.12 / kg + 7) / 3.5);
        }
    }

    private void requestNibpIfDue(CustomExerciseProtocolStep step, EExercisePhase phase)
    {
        if (nibpMeasurementsDisabled.get())
        {
            return;
        }
        final long due;
        if (phase == EExercisePhase.RECOVERY)
        {
            due = lastNibpRequestMs < 0 ? RECOVERY_NIBP_INTERVAL_MS / 2 : lastNibpRequestMs + RECOVERY_NIBP_INTERVAL_MS;
        }
        else
        {
            due = lastNibpRequestMs >= 0 ? Long.MAX_VALUE : Math.max(0, step.getDuration().toMillis() - NIBP_BEFORE_STAGE_END_MS);
        }
        if (stageMs >= due)
        {
            lastNibpRequestMs = stageMs;
            nibpAlert.set(true);
            final INibpDevice nibpDevice = DataDevices.getInstance().getNibpDevice();
            if (useDeviceNibp.get() && nibpDevice != null)
            {
                nibpDevice.startMeasurement();
            }
        }
        else if (nibpAlert.get())
        {
            nibpAlert.set(false);
        }
    }

    private void updateTargets()
    {
        final Integer age = model.getAgeYears();
        model.targetHeartRateProperty().set(age == null || model.targetHRCalculationFormulaProperty().get() == null ? null
            : model.targetHRCalculationFormulaProperty().get().calculate(age));
        final Integer weight = model.patientWeightProperty().get();
        final Integer height = model.patientHeightProperty().get();
        model.targetLoadProperty().set(age == null || weight == null || height == null || model.targetLoadCalculationFormulaProperty().get() == null
            ? null : model.targetLoadCalculationFormulaProperty().get().calculate(model.patientGenderProperty().get() == EGender.Female, age,
                weight, height));
    }

    /** The last 10 s: rhythm, heart rate, average beat, its ST level and slope per lead at the selected J point. */
    private void analyseLastSeconds()
    {
        final IImmutableSampleList2D window;
        synchronized (lock)
        {
            if (ecg == null)
            {
                return;
            }
            final int windowSamples = (int) ecg.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(WINDOW_MS);
            if (ecg.getSampleCount() < windowSamples)
            {
                return;
            }
            window = BeatAnalysis.copy(ecg, ecg.getSampleCount() - windowSamples, ecg.getSampleCount());
        }
        model.last10sRhythmProperty().set(window);
        final int[] peaks = BeatAnalysis.detectRPeaks(window);
        final double fs = window.getMetaData().getSamplingFrequency().getHertz();
        if (peaks.length >= 2)
        {
            final double meanRr = (peaks[peaks.length - 1] - peaks[0]) / (double) (peaks.length - 1) / fs;
            if (!heartRateFromDevice)
            {
                model.heartRateProperty().set((int) Math.round(60 / meanRr));
            }
        }
        final IImmutableSampleList2D average = BeatAnalysis.averageBeat(window, peaks);
        if (average == null)
        {
            return;
        }
        model.last10sAverageProperty().set(average);
        if (model.exercisePhaseProperty().get() == EExercisePhase.PRE)
        {
            // at rest the current average is the reference the work is compared with
            model.referenceAverageProperty().set(average);
        }
        final List<ISignal> leads = new ArrayList<>();
        average.getMetaData().getSignalIds().stream().filter(signal -> signal instanceof EECGSignal).forEach(leads::add);
        final EJPoint jPoint = model.jPointProperty().get() == null ? EJPoint.J60 : model.jPointProperty().get();
        final IMutableMeasurementSet set = BeatAnalysis.measureSt(average, leads, jPoint.getValue());
        addVitals(set);
        final IImmutableMeasurementSet current = set.cloneReadOnly();
        lastMeasurements = current;
        model.last10sMeasurementsProperty().set(current);
        ISignal minLead = null;
        double minLevel = Double.MAX_VALUE;
        for (ISignal lead : leads)
        {
            final Measurement st = current == null ? null : current.get(ELeadMeasurement.ST_AMPLITUDE.getSignalForLead(lead));
            if (st != null && st.getValueInBaseUnit() < minLevel)
            {
                minLevel = st.getValueInBaseUnit();
                minLead = lead;
            }
        }
        model.stMinLeadProperty().set(minLead == null ? ISignal.UNDEFINED : minLead);
    }

    private void addVitals(IMutableMeasurementSet set)
    {
        if (model.heartRateProperty().get() != null)
        {
            set.put(new Measurement(ENumericSignal.HR, EResolution.NONE, model.heartRateProperty().get()));
        }
        set.put(new Measurement(ENumericSignal.LOAD, EResolution.NONE, (int) Math.round(model.loadProperty().get())));
        set.put(new Measurement(ENumericSignal.METS, EResolution.DECI, (int) Math.round(model.metsProperty().get() * 10)));
        if (model.exerciseTypeProperty().get() == EExerciseType.Treadmill)
        {
            set.put(new Measurement(ExerciseStepTableRow.EStepValue.SPEED, EResolution.DECI, (int) Math.round(model.treadmillSpeedProperty().get() * 10)));
            set.put(new Measurement(ExerciseStepTableRow.EStepValue.ELEVATION, EResolution.DECI, (int) Math.round(model.elevationProperty().get() * 10)));
        }
        if (model.systolicProperty().get() != null && model.diastolicProperty().get() != null)
        {
            set.put(new Measurement(ENumericSignal.NIBP_SYS, EResolution.NONE, model.systolicProperty().get()));
            set.put(new Measurement(ENumericSignal.NIBP_DIA, EResolution.NONE, model.diastolicProperty().get()));
        }
        if (model.spo2Property().get() != null)
        {
            set.put(new Measurement(ENumericSignal.SPO2_1, EResolution.NONE, model.spo2Property().get()));
        }
        if (model.borgProperty().get() != null)
        {
            set.put(new Measurement(ExerciseStepTableRow.EStepValue.BORG, EResolution.NONE, model.borgProperty().get()));
        }
        if (model.lactateProperty().get() != null)
        {
            set.put(new Measurement(ExerciseStepTableRow.EStepValue.LACTATE, EResolution.DECI, (int) Math.round(model.lactateProperty().get() * 10)));
        }
    }

    /** One trend sample a second; the trend shown grows with the test. */
    private void appendTrend()
    {
        final IImmutableMeasurementSet current = model.last10sMeasurementsProperty().get();
        final ISignal lead = model.shownStLead();
        final Measurement st = current == null || lead == null ? null : current.get(ELeadMeasurement.ST_AMPLITUDE.getSignalForLead(lead));
        final Measurement slope = current == null || lead == null ? null : current.get(ELeadMeasurement.ST_SLOPE.getSignalForLead(lead));
        final int[] sample = new int[TREND_SIGNALS.size()];
        Arrays.fill(sample, ISampleList.INVALID_VALUE);
        if (model.heartRateProperty().get() != null)
        {
            sample[0] = model.heartRateProperty().get();
        }
        sample[1] = (int) Math.round(model.loadProperty().get());
        sample[2] = (int) Math.round(model.metsProperty().get() * 10);
        if (st != null)
        {
            sample[3] = (int) Math.round(st.getValueInBaseUnit() * 1_000_000);
        }
        if (slope != null)
        {
            sample[4] = (int) Math.round(slope.getValueInBaseUnit() * 100);
        }
        if (model.systolicProperty().get() != null && model.diastolicProperty().get() != null)
        {
            sample[5] = model.systolicProperty().get();
            sample[6] = model.diastolicProperty().get();
        }
        if (model.spo2Property().get() != null)
        {
            sample[7] = model.spo2Property().get();
        }
        final IImmutableSampleList2D snapshot;
        synchronized (lock)
        {
            if (trend == null)
            {
                return;
            }
            trend.addSample(sample, 0);
            snapshot = trend.cloneReadOnly();
        }
        model.getTrendSampleLists().setAll(snapshot);
    }

    /**
     * Beat detection, averaging and ST measurement on sampled ECG leads. Beats are found on the lead with the largest
     * slopes; the average beat spans 350 ms before to 650 ms after the R peak. The ST level is taken at the J point
     * plus the given offset against the PR segment, the slope between the J point and that point.
     */
    public static final class BeatAnalysis
    {
        /** Start of the average beat before the R peak (ms). */
        public static final int BEFORE_R_MS = 350;
        /** End of the average beat after the R peak (ms). */
        public static final int AFTER_R_MS = 650;

        private BeatAnalysis()
        {
        }

        /** A read-only copy of the samples from (inclusive) to (exclusive). */
        public static IImmutableSampleList2D copy(ISampleList2D source, int from, int to)
        {
            final int signals = source.getSignalCount();
            final int[][] values = new int[signals][Math.max(0, to - from)];
            for (int s = 0; s < signals; s++)
            {
                for (int i = from; i < to; i++)
                {
                    values[s][i - from] = source.getValue(s, i);
                }
            }
            return MutableSampleArray2D.createArray(source.getMetaData(), values).cloneReadOnly();
        }

        /** The sample indices of the R peaks. */
        public static int[] detectRPeaks(ISampleList2D ecg)
        {
            final double fs = ecg.getMetaData().getSamplingFrequency().getHertz();
            final int n = ecg.getSampleCount();
            if (n < fs)
            {
                return new int[0];
            }
            final int lead = strongestLead(ecg);
            final double[] energy = new double[n];
            for (int i = 1; i < n; i++)
            {
                final double d = value(ecg, lead, i) - value(ecg, lead, i - 1);
                energy[i] = d * d;
            }
            final int window = Math.max(1, (int) (0.08 * fs));
            final double[] integrated = new double[n];
            double sum = 0;
            for (int i = 0; i < n; i++)
            {
                sum += energy[i];
                if (i >= window)
                {
                    sum -= energy[i - window];
                }
                integrated[i] = sum / window;
            }
            double max = 0;
            for (double v : integrated)
            {
                max = Math.max(max, v);
            }
            final double threshold = 0.3 * max;
            final int refractory = (int) (0.25 * fs);
            final List<Integer> peaks = new ArrayList<>();
            int i = 0;
            while (i < n)
            {
                if (integrated[i] > threshold && max > 0)
                {
                    int peak = i;
                    final int end = Math.min(n, i + window * 2);
                    final int from = Math.max(0, i - window);
                    double best = -1;
                    for (int k = from; k < end; k++)
                    {
                        final double magnitude = Math.abs(value(ecg, lead, k) - baseline(ecg, lead, from));
                        if (magnitude > best)
                        {
                            best = magnitude;
                            peak = k;
                        }
                    }
                    if (peaks.isEmpty() || peak - peaks.get(peaks.size() - 1) >= refractory)
                    {
                        peaks.add(peak);
                    }
                    i = Math.max(i + 1, peak + refractory);
                }
                else
                {
                    i++;
                }
            }
            return peaks.stream().mapToInt(Integer::intValue).toArray();
        }

        /** The mean beat of all complete beats, or null without one. */
        public static IImmutableSampleList2D averageBeat(ISampleList2D ecg, int[] peaks)
        {
            final double fs = ecg.getMetaData().getSamplingFrequency().getHertz();
            final int before = (int) Math.round(BEFORE_R_MS * fs / 1000);
            final int after = (int) Math.round(AFTER_R_MS * fs / 1000);
            final int signals = ecg.getSignalCount();
            final double[][] sums = new double[signals][before + after];
            int count = 0;
            for (int peak : peaks)
            {
                if (peak - before < 0 || peak + after > ecg.getSampleCount())
                {
                    continue;
                }
                for (int s = 0; s < signals; s++)
                {
                    for (int k = 0; k < before + after; k++)
                    {
                        final int v = ecg.getValue(s, peak - before + k);
                        sums[s][k] += v == ISampleList.INVALID_VALUE ? 0 : v;
                    }
                }
                count++;
            }
            if (count == 0)
            {
                return null;
            }
            final int[][] values = new int[signals][before + after];
            for (int s = 0; s < signals; s++)
            {
                for (int k = 0; k < before + after; k++)
                {
                    values[s][k] = (int) Math.round(sums[s][k] / count);
                }
            }
            final MutableSampleArray2D average = MutableSampleArray2D.createArray(ecg.getMetaData(), values);
            // the QRS onset and the J point (QRS offset) that measureSt measures at, where the views draw the J point
            final List<ISignal> leads = new ArrayList<>();
            ecg.getMetaData().getSignalIds().stream().filter(signal -> signal instanceof EECGSignal).forEach(leads::add);
            average.setFlag(qrsBoundary(average, leads, before, fs, -1), EMarker.QRS_ONSET);
            average.setFlag(qrsBoundary(average, leads, before, fs, 1), EMarker.QRS_OFFSET);
            return average.cloneReadOnly();
        }

        /** ST level (V) and slope (mV/s) of each lead of an average beat, jPointOffsetMs after the J point. */
        public static IMutableMeasurementSet measureSt(ISampleList2D average, List<ISignal> leads, int jPointOffsetMs)
        {
            final IMutableMeasurementSet set = IMutableMeasurementSet.create();
            final double fs = average.getMetaData().getSamplingFrequency().getHertz();
            final int r = (int) Math.round(BEFORE_R_MS * fs / 1000);
            final int isoFrom = r - (int) Math.round(100 * fs / 1000);
            final int isoTo = r - (int) Math.round(60 * fs / 1000);
            final int j = qrsBoundary(average, leads, r, fs, 1);
            final int stIndex = Math.min(average.getSampleCount() - 1, j + (int) Math.round(jPointOffsetMs * fs / 1000));
            for (ISignal lead : leads)
            {
                final int s = average.getMetaData().indexOf(lead);
                if (s < 0 || isoFrom < 0)
                {
                    continue;
                }
                final double scale = average.getMetaData().getResolution(s).getValue();
                double iso = 0;
                for (int k = isoFrom; k < isoTo; k++)
                {
                    iso += average.getValue(s, k);
                }
                iso /= Math.max(1, isoTo - isoFrom);
                final double levelVolt = (average.getValue(s, stIndex) - iso) * scale;
                final double slopeMvPerS = (average.getValue(s, stIndex) - average.getValue(s, j)) * scale * 1000
                    / Math.max(1e-3, (stIndex - j) / fs);
                set.put(new Measurement(ELeadMeasurement.ST_AMPLITUDE.getSignalForLead(lead), EResolution.MICRO,
                    (int) Math.round(levelVolt * 1_000_000)));
                set.put(new Measurement(ELeadMeasurement.ST_SLOPE.getSignalForLead(lead), EResolution.CENTI, (int) Math.round(slopeMvPerS * 100)));
            }
            return set;
        }

        /**
         * The end (direction 1, the J point) or the start (direction -1) of the QRS complex: where, going from the R peak
         * in that direction, the summed slope of all leads falls below a fifth of its QRS maximum.
         */
        private static int qrsBoundary(ISampleList2D average, List<ISignal> leads, int r, double fs, int direction)
        {
            final int from = r + direction * (int) Math.round(20 * fs / 1000);
            final int to = Math.min(average.getSampleCount() - 1, r + direction * (int) Math.round(120 * fs / 1000));
            final int fallback = Math.min(average.getSampleCount() - 1, r + direction * (int) Math.round(60 * fs / 1000));
            final int end = Math.min(average.getSampleCount() - 1, r + (int) Math.round(120 * fs / 1000));
            double peakSlope = 0;
            final double[] slope = new double[average.getSampleCount()];
            for (int k = Math.min(to, r - (int) Math.round(50 * fs / 1000)); k <= end && k > 0; k++)
            {
                double sum = 0;
                for (ISignal lead : leads)
                {
                    final int s = average.getMetaData().indexOf(lead);
                    if (s >= 0)
                    {
                        sum += Math.abs(average.getValue(s, k) - average.getValue(s, k - 1));
                    }
                }
                slope[k] = sum;
                peakSlope = Math.max(peakSlope, sum);
            }
            for (int k = from; (to - k) * direction >= 0; k += direction)
            {
                if (slope[k] < peakSlope / 5)
                {
                    return k;
                }
            }
            return fallback;
        }

        private static int strongestLead(ISampleList2D ecg)
        {
            int best = 0;
            double bestRange = -1;
            for (int s = 0; s < ecg.getSignalCount(); s++)
            {
                if (!(ecg.getMetaData().getSignalIds().get(s) instanceof EECGSignal))
                {
                    continue;
                }
                double min = Double.MAX_VALUE;
                double max = -Double.MAX_VALUE;
                for (int i = 0; i < ecg.getSampleCount(); i++)
                {
                    final double v = value(ecg, s, i);
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
                if (max - min > bestRange)
                {
                    bestRange = max - min;
                    best = s;
                }
            }
            return best;
        }

        private static double baseline(ISampleList2D ecg, int lead, int index)
        {
            return value(ecg, lead, Math.max(0, index));
        }

        private static double value(ISampleList2D ecg, int lead, int index)
        {
            final int v = ecg.getValue(lead, index);
            return v == ISampleList.INVALID_VALUE ? 0 : v;
        }
    }
}
