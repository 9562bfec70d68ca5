package ch.schiller.recording.spiro.acquire;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice;
import ch.schiller.ecg.device.spiroscout.SpiroDataDevice;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryNormals;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryStandard;
import ch.schiller.recording.spiro.ISpirometryModel;
import ch.schiller.recording.spiro.SpirometryModel;
import ch.schiller.recording.ui.EMandatoryRecordingField;

import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

// Replacement for the missing library type ch.schiller.recording.spiro.acquire.SpirometryDataController, written
// from its callers. Runs the trials of a spirometry test: it takes the flow samples (l/s at the sampling rate) of
// the running trial, integrates them to volume, and computes the values of the trial (see FlowCurve). The
// patient data and the test settings needed for predicted values are bound in by the recorder.
public abstract class SpirometryDataController
{
    /**
     * The patient fields a spirometry test needs for its predicted values.
     */
    public static final List<EMandatoryRecordingField> MANDATORY_FIELDS = List.of(
            Enum.valueOf(EMandatoryRecordingField.class, "DateOfBirth"),
            Enum.valueOf(EMandatoryRecordingField.class, "Gender"),
            Enum.valueOf(EMandatoryRecordingField.class, "Height"),
            Enum.valueOf(EMandatoryRecordingField.class, "Ethnicity"));

    private final BooleanProperty running = new SimpleBooleanProperty(this, "running");
    private final BooleanProperty simulationData = new SimpleBooleanProperty(this, "simulationData");
    private final BooleanProperty dataAvailable = new SimpleBooleanProperty(this, "dataAvailable");
    private final ObjectProperty<ESpirometryStepType> stepType = new SimpleObjectProperty<>(this, "stepType");
    private final ObjectProperty<ESpirometryGuideline> guideline = new SimpleObjectProperty<>(this, "guideline");
    private final ObjectProperty<ESpirometryNormals> normals = new SimpleObjectProperty<>(this, "normals");
    private final ObjectProperty<ESpirometryStandard> measurementStandard = new SimpleObjectProperty<>(this, "measurementStandard");
    private final IntegerProperty ethnicCorrection = new SimpleIntegerProperty(this, "ethnicCorrection");
    private final ObjectProperty<EGender> gender = new SimpleObjectProperty<>(this, "gender");
    private final ObjectProperty<EEthnicity> ethnicity = new SimpleObjectProperty<>(this, "ethnicity");
    private final ObjectProperty<Integer> height = new SimpleObjectProperty<>(this, "height");
    private final ObjectProperty<Integer> weight = new SimpleObjectProperty<>(this, "weight");
    private final ObjectProperty<Period> age = new SimpleObjectProperty<>(this, "age");
    private final ObjectProperty<Integer> relativePressure = new SimpleObjectProperty<>(this, "relativePressure");
    private final ObjectProperty<Integer> temperature = new SimpleObjectProperty<>(this, "temperature");
    private final ObjectProperty<Integer> humidity = new SimpleObjectProperty<>(this, "humidity");
    private final ObjectProperty<Integer> altitude = new SimpleObjectProperty<>(this, "altitude");
    private final ObjectProperty<IImmutableMeasurementSet> referenceMeasurements = new SimpleObjectProperty<>(this, "referenceMeasurements");
    private final ObjectProperty<IImmutableMeasurementSet> lowerLimitMeasurements = new SimpleObjectProperty<>(this, "lowerLimitMeasurements");
    private final List<ISpirometryDataListener> listeners = new ArrayList<>();
    private final List<FlowCurve> trials = new ArrayList<>();
    private FlowCurve.Builder current;
    private final DeviceFeed deviceFeed = new DeviceFeed(this::addSampleBlock);
    private final List<IImmutableSampleList2D> trialSamples = new ArrayList<>();
    private final List<IImmutableMeasurementSet> trialMeasurements = new ArrayList<>();
    private IMutableSampleList2D joined;
    private ISpiroDevice spirometer;

    public SpirometryDataController()
    {
        // the predicted values and lower limits of normal of the patient whose data the recorder binds in
        referenceMeasurements.bind(Bindings.createObjectBinding(() -> SpirometryModel.predictedSet(false, gender.get(), height.get(), age.get()),
                                                                gender, height, age));
        lowerLimitMeasurements.bind(Bindings.createObjectBinding(() -> SpirometryModel.predictedSet(true, gender.get(), height.get(), age.get()),
                                                                 gender, height, age));
    }

    public void addDataListener(ISpirometryDataListener listener)
    {
        listeners.add(listener);
    }

    protected List<ISpirometryDataListener> getDataListeners()
    {
        return listeners;
    }

    /**
     * Starts a new trial at the given sampling rate.
     */
    public void startRecording(double samplingRateHz)
    {
        current = new FlowCurve.Builder(samplingRateHz);
        dataAvailable.set(false);
        running.set(true);
        listeners.forEach(ISpirometryDataListener::clear);
    }

    /**
     * Starts a trial fed by the spirometer: the flow blocks of the running device are taken until the trial stops.
     */
    public void startRecording()
    {
        startRecording(FlowCurve.DEFAULT_RATE_HZ);
        deviceFeed.connect();
        spirometer = SpiroDataDevice.getInstance().getDevice();
    }

    /**
     * Takes a block of the spirometer: its flow signal (ml/s) goes into the trial, the block to the listeners (on the FX
     * thread). A block that comes after the trial has stopped belongs to none.
     */
    public synchronized void addSampleBlock(IImmutableSampleList2D block)
    {
        if (current == null || !running.get()) {
            return;
        }
        double[] flow = DeviceFeed.flowOf(block);
        if (current.isEmpty()) {
            double rate = DeviceFeed.rateOf(block);
            if (rate > 0) {
                current = new FlowCurve.Builder(rate);
            }
        }
        joined = DeviceFeed.join(joined, block);
        // the listeners are charts: they take the block on the FX thread
        Platform.runLater(() -> listeners.forEach(listener -> listener.appendSampleData(block)));
        // last, as the trial may end on it (calibration)
        addFlowSamples(flow);
    }

    /**
     * Takes the next flow samples (l/s, expiration positive) of the running trial.
     */
    public void addFlowSamples(double[] flowLps)
    {
        if (current != null && running.get()) {
            current.add(flowLps);
            trialUpdated(current.build());
        }
    }

    /**
     * Ends the trial and keeps it.
     */
    public synchronized void stopRecording()
    {
        deviceFeed.disconnect();
        IImmutableSampleList2D samples = DeviceFeed.readOnly(joined);
        joined = null;
        if (current != null) {
            FlowCurve trial = current.build();
            current = null;
            trials.add(trial);
            if (samples != null) {
                trialSamples.add(samples);
                trialMeasurements.add(measure(trial, stepType.get()));
            }
            trialFinished(trial);
            // ended before the recorder leaves for the review on dataAvailable
            running.set(false);
            dataAvailable.set(true);
        }
        running.set(false);
    }

    public synchronized void cancelRecording()
    {
        deviceFeed.disconnect();
        current = null;
        joined = null;
        running.set(false);
    }

    /**
     * The values of a trial as the model keeps them: volumes in ml, flows in ml/s, ratios in 0.1 %, MVV in ml/min, its
     * breathing rate in 0.001 /min.
     */
    static IImmutableMeasurementSet measure(FlowCurve trial, ESpirometryStepType type)
    {
        IMutableMeasurementSet set = IMutableMeasurementSet.create();
        String test = type == null ? "" : type.name();
        if (test.endsWith("MVV")) {
            set.put(milli(ENumericSignal.SPIRO_MVV, trial.mvv()));
            set.put(milli(ENumericSignal.SPIRO_MVV_TV, trial.mvvTidalVolume()));
            set.put(milli(ENumericSignal.SPIRO_MVV_RR, trial.mvvRate()));
        } else if (test.endsWith("SVC")) {
            set.put(milli(ENumericSignal.SPIRO_SVC, trial.vc()));
            set.put(milli(ENumericSignal.SPIRO_ERV, trial.erv()));
            set.put(milli(ENumericSignal.SPIRO_IRV, trial.vc() - trial.erv() - trial.tv()));
            set.put(milli(ENumericSignal.SPIRO_SVC_TV, trial.tv()));
        } else {
            double fvc = trial.fvc();
            double fev1 = trial.fev(1);
            double fivc = trial.fivc();
            set.put(milli(ENumericSignal.SPIRO_FVC, fvc));
            set.put(milli(ENumericSignal.SPIRO_FEV0_5, trial.fev(0.5)));
            set.put(milli(ENumericSignal.SPIRO_FEV1_0, fev1));
            set.put(milli(ENumericSignal.SPIRO_FEV3_0, trial.fev(3)));
            set.put(ratio(ENumericSignal.SPIRO_FEV0_5_FVC_RAT, trial.fev(0.5), fvc));
            set.put(new Measurement(ENumericSignal.SPIRO_FEV1_0_FVC_RAT, EResolution.DECI, fvc > 0 ? (int) Math.round(1000 * fev1 / fvc) : 0));
            set.put(ratio(ENumericSignal.SPIRO_FEV3_0_FVC_RAT, trial.fev(3), fvc));
            set.put(milli(ENumericSignal.SPIRO_FEF0_2_1_2, trial.fef(0.2, 1.2)));
            set.put(milli(ENumericSignal.SPIRO_PEF, trial.pef()));
            set.put(milli(ENumericSignal.SPIRO_FEF25_75_PCT, trial.fef2575()));
            set.put(milli(ENumericSignal.SPIRO_FEF75_85_PCT, trial.fef(0.75 * fvc, 0.85 * fvc)));
            set.put(milli(ENumericSignal.SPIRO_MEF75_PCT, trial.mef(0.75)));
            set.put(milli(ENumericSignal.SPIRO_MEF50_PCT, trial.mef(0.5)));
            set.put(milli(ENumericSignal.SPIRO_MEF25_PCT, trial.mef(0.25)));
            set.put(milli(ENumericSignal.SPIRO_FIVC, fivc));
            set.put(milli(ENumericSignal.SPIRO_FIV1, trial.fiv(1)));
            set.put(ratio(ENumericSignal.SPIRO_FIV1_FIVC_RAT, trial.fiv(1), fivc));
            set.put(ratio(ENumericSignal.SPIRO_FIV1_FVC_RAT, trial.fiv(1), fvc));
            set.put(milli(ENumericSignal.SPIRO_PIF, trial.pif()));
            set.put(milli(ENumericSignal.SPIRO_MIF50_PCT, trial.mif50()));
        }
        return set.cloneReadOnly();
    }

    private static Measurement milli(ENumericSignal signal, double value)
    {
        return new Measurement(signal, EResolution.MILLI, (int) Math.round(value * 1000));
    }

    private static Measurement ratio(ENumericSignal signal, double part, double whole)
    {
        return new Measurement(signal, EResolution.DECI, whole > 0 ? (int) Math.round(1000 * part / whole) : 0);
    }

    private static List<IImmutableMeasurementSet> measurementsOf(ISpirometryModel model, ESpirometryStepType type)
    {
        switch (type) {
            case Post_FVC:
                return model.getPostFvcMeasurements();
            case Pre_SVC:
                return model.getPreSvcMeasurements();
            case Post_SVC:
                return model.getPostSvcMeasurements();
            case Pre_MVV:
                return model.getPreMvvMeasurements();
            case Post_MVV:
                return model.getPostMvvMeasurements();
            default:
                return model.getPreFvcMeasurements();
        }
    }

    public List<FlowCurve> getTrials()
    {
        return trials;
    }

    /**
     * Takes over the trials the model already holds, so that the best trial is chosen among all.
     */
    public void loadPreviousTrials(ISpirometryModel model)
    {
        dataAvailable.set(!trials.isEmpty());
    }

    /**
     * Hands the recorded trials (their sample blocks joined) to the model under the current step type, and the
     * spirometer they were recorded with.
     */
    public void updateModel(ISpirometryModel model)
    {
        if (spirometer != null) {
            model.deviceModelProperty().set(spirometer.getDeviceId().getDeviceType());
            model.deviceVersionProperty().set(spirometer.getSensorVersion());
            model.serialNrProperty().set(spirometer.getSerialNumber());
        }
        if (stepType.get() != null) {
            for (int i = 0; i < trialSamples.size(); i++) {
                model.addOriginSamples(stepType.get(), trialSamples.get(i));
                measurementsOf(model, stepType.get()).add(trialMeasurements.get(i));
            }
        }
        trialSamples.clear();
        trialMeasurements.clear();
        dataAvailable.set(false);
    }

    public void reset()
    {
        cancelRecording();
        trials.clear();
        trialSamples.clear();
        trialMeasurements.clear();
        joined = null;
        dataAvailable.set(false);
        listeners.forEach(ISpirometryDataListener::clear);
    }

    /**
     * Called with the trial so far after each block of samples.
     */
    protected void trialUpdated(FlowCurve trial)
    {
    }

    /**
     * Called with the whole trial when it ends.
     */
    protected void trialFinished(FlowCurve trial)
    {
    }

    public BooleanProperty runningProperty()
    {
        return running;
    }

    public BooleanProperty simulationDataProperty()
    {
        return simulationData;
    }

    public BooleanProperty dataAvailableProperty()
    {
        return dataAvailable;
    }

    public ObjectProperty<ESpirometryStepType> stepTypeProperty()
    {
        return stepType;
    }

    public ObjectProperty<ESpirometryGuideline> guidelineProperty()
    {
        return guideline;
    }

    public ObjectProperty<ESpirometryNormals> normalsProperty()
    {
        return normals;
    }

    public ObjectProperty<ESpirometryStandard> measurementStandardProperty()
    {
        return measurementStandard;
    }

    public IntegerProperty ethnicCorrectionProperty()
    {
        return ethnicCorrection;
    }

    public ObjectProperty<EGender> genderProperty()
    {
        return gender;
    }

    public ObjectProperty<EEthnicity> ethnicityProperty()
    {
        return ethnicity;
    }

    public ObjectProperty<Integer> heightProperty()
    {
        return height;
    }

    public ObjectProperty<Integer> weightProperty()
    {
        return weight;
    }

    public ObjectProperty<Period> ageProperty()
    {
        return age;
    }

    public ObjectProperty<Integer> relativePressureProperty()
    {
        return relativePressure;
    }

    public ObjectProperty<Integer> temperatureProperty()
    {
        return temperature;
    }

    public ObjectProperty<Integer> humidityProperty()
    {
        return humidity;
    }

    public ObjectProperty<Integer> altitudeProperty()
    {
        return altitude;
    }

    public ObjectProperty<IImmutableMeasurementSet> referenceMeasurementsProperty()
    {
        return referenceMeasurements;
    }

    public ObjectProperty<IImmutableMeasurementSet> lowerLimitMeasurementsProperty()
    {
        return lowerLimitMeasurements;
    }

    /**
     * A trial: flow samples (l/s, expiration positive) at a sampling rate, the volume integrated from them,
     * and the values computed from its breaths.
     */
    public static final class FlowCurve
    {
        public static final double DEFAULT_RATE_HZ = 100;

        private final double rateHz;
        private final double[] flow;
        private final double[] volume;

        public FlowCurve(double[] flow, double rateHz)
        {
            this.rateHz = rateHz;
            this.flow = flow.clone();
            this.volume = new double[flow.length];
            // trapezoidal integration, the volume starting at 0
            for (int i = 1; i < flow.length; i++) {
                volume[i] = volume[i - 1] + (flow[i - 1] + flow[i]) / (2 * rateHz);
            }
        }

        public double getRateHz()
        {
            return rateHz;
        }

        public double[] getFlow()
        {
            return flow.clone();
        }

        public double[] getVolume()
        {
            return volume.clone();
        }

        /**
         * Forced vital capacity: the largest volume expired (l).
         */
        public double fvc()
        {
            double start = startVolume();
            double max = start;
            for (int i = Math.max(0, peakIndex()); i < volume.length; i++) {
                max = Math.max(max, volume[i]);
            }
            return max - start;
        }

        /**
         * Peak expiratory flow (l/s).
         */
        public double pef()
        {
            double max = 0;
            for (double f : flow) {
                max = Math.max(max, f);
            }
            return max;
        }

        /**
         * Volume expired in the given time (s) from the back-extrapolated start of the test (l), e.g. FEV1 for 1 s.
         */
        public double fev(double seconds)
        {
            int index = (int) Math.round((timeZero() + seconds) * rateHz);
            if (index >= volume.length) {
                return Double.NaN;
            }
            return volume[Math.max(0, index)] - startVolume();
        }

        /**
         * Mean flow between 25 % and 75 % of the FVC (l/s).
         */
        public double fef2575()
        {
            double fvc = fvc();
            double t25 = timeAtVolume(0.25 * fvc);
            double t75 = timeAtVolume(0.75 * fvc);
            return t75 > t25 ? 0.5 * fvc / (t75 - t25) : Double.NaN;
        }

        /**
         * Mean flow between the given volumes expired (l), e.g. FEF0.2-1.2 between 0.2 l and 1.2 l (l/s).
         */
        public double fef(double fromL, double toL)
        {
            double from = timeAtVolume(fromL);
            double to = timeAtVolume(toL);
            return to > from ? (toL - fromL) / (to - from) : Double.NaN;
        }

        /**
         * Flow when the given share of the FVC is still to be expired (l/s), e.g. MEF50 for 0.5.
         */
        public double mef(double shareRemaining)
        {
            double t = timeAtVolume((1 - shareRemaining) * fvc());
            int index = (int) Math.round((timeZero() + t) * rateHz);
            return index >= 0 && index < flow.length ? flow[index] : Double.NaN;
        }

        /**
         * Time from the start of the test to the end of the expiration (s).
         */
        public double forcedExpirationTime()
        {
            int end = endOfExpiration();
            return Math.max(0, end / rateHz - timeZero());
        }

        /**
         * Volume expired in the last second of the expiration (l); the test has reached its end when it is small.
         */
        public double endOfTestVolume()
        {
            int end = endOfExpiration();
            int start = Math.max(0, end - (int) rateHz);
            return volume[end] - volume[start];
        }

        /**
         * Back-extrapolated volume (l): the volume expired before the start of the test found by the steepest
         * part of the volume curve.
         */
        public double backExtrapolatedVolume()
        {
            int peak = peakIndex();
            double t0 = timeZero();
            int i0 = (int) Math.floor(t0 * rateHz);
            return i0 >= 0 && i0 < volume.length && peak >= 0 ? Math.max(0, volume[i0] - startVolume()) : 0;
        }

        /**
         * Vital capacity: the largest volume difference of the trial (l).
         */
        public double vc()
        {
            double min = 0;
            double max = 0;
            for (double v : volume) {
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            return max - min;
        }

        /**
         * Maximal voluntary ventilation (l/min): the expired volume over the first 12 s, times five.
         */
        public double mvv()
        {
            int n = Math.min(flow.length, (int) (12 * rateHz));
            double expired = 0;
            for (int i = 0; i < n; i++) {
                if (flow[i] > 0) {
                    expired += flow[i] / rateHz;
                }
            }
            return n == 0 ? 0 : expired * 60.0 / (n / rateHz);
        }

        /**
         * Forced inspiratory vital capacity: the volume of the inspiration that follows the expiration (l).
         */
        public double fivc()
        {
            int end = endOfExpiration();
            return volume[end] - volume[endOfInspiration(end)];
        }

        /**
         * Volume inspired in the given time (s) from the end of the expiration (l), e.g. FIV1 for 1 s.
         */
        public double fiv(double seconds)
        {
            int end = endOfExpiration();
            return volume[end] - volume[Math.min(end + (int) Math.round(seconds * rateHz), endOfInspiration(end))];
        }

        /**
         * Peak inspiratory flow of the inspiration that follows the expiration (l/s).
         */
        public double pif()
        {
            double max = 0;
            for (int i = endOfExpiration(); i <= endOfInspiration(endOfExpiration()); i++) {
                max = Math.max(max, -flow[i]);
            }
            return max;
        }

        /**
         * Inspiratory flow when half the FIVC is inspired (l/s).
         */
        public double mif50()
        {
            int end = endOfExpiration();
            double half = fivc() / 2;
            int i = end;
            while (i < endOfInspiration(end) && volume[end] - volume[i] < half) {
                i++;
            }
            return Math.max(0, -flow[i]);
        }

        /**
         * Tidal volume: the median volume of the whole inspirations before the maximal inspiration (l); the median, so
         * that a deeper breath among them does not count.
         */
        public double tv()
        {
            List<Double> volumes = new ArrayList<>();
            for (int[] breath : breaths(0, startOfMaximalInspiration(), -1)) {
                volumes.add(volume[breath[0]] - volume[breath[1]]);
            }
            Collections.sort(volumes);
            return volumes.isEmpty() ? Double.NaN : volumes.get(volumes.size() / 2);
        }

        /**
         * Expiratory reserve volume: the largest volume expired beyond the resting level, where the maximal inspiration
         * starts (l). The inspiratory reserve volume is the vital capacity less this and the tidal volume.
         */
        public double erv()
        {
            return volume[endOfExpiration()] - volume[startOfMaximalInspiration()];
        }

        /**
         * Tidal volume of the MVV: the mean volume of the whole expirations in the first 12 s (l).
         */
        public double mvvTidalVolume()
        {
            List<int[]> breaths = breaths(0, Math.min(flow.length, (int) (12 * rateHz)) - 1, 1);
            double sum = 0;
            for (int[] breath : breaths) {
                sum += volume[breath[1]] - volume[breath[0]];
            }
            return sum / breaths.size();
        }

        /**
         * Breathing rate of the MVV (1/min): from the starts of the first and the last whole expiration in the first 12 s.
         */
        public double mvvRate()
        {
            List<int[]> breaths = breaths(0, Math.min(flow.length, (int) (12 * rateHz)) - 1, 1);
            int span = breaths.size() < 2 ? 0 : breaths.get(breaths.size() - 1)[0] - breaths.get(0)[0];
            return span > 0 ? 60 * rateHz * (breaths.size() - 1) / span : Double.NaN;
        }

        // The whole breaths between the given samples: the first and the last sample of each run of flow of the given
        // sign (1 expiration, -1 inspiration), each a sample without such flow.
        private List<int[]> breaths(int from, int to, double sign)
        {
            List<int[]> breaths = new ArrayList<>();
            int start = -1;
            for (int i = from + 1; i <= to; i++) {
                if (Math.signum(flow[i]) == sign && Math.signum(flow[i - 1]) != sign) {
                    start = i - 1;
                } else if (Math.signum(flow[i]) != sign && Math.signum(flow[i - 1]) == sign && start >= 0) {
                    breaths.add(new int[] {start, i});
                }
            }
            return breaths;
        }

        // The end of the inspiration that starts at the given sample: the next sample without inspiratory flow.
        private int endOfInspiration(int from)
        {
            int i = Math.min(from + 1, flow.length - 1);
            while (i < flow.length - 1 && flow[i] < 0) {
                i++;
            }
            return i;
        }

        // The start of the maximal inspiration: the last sample without inspiratory flow before the lowest volume.
        private int startOfMaximalInspiration()
        {
            int min = 0;
            for (int i = 0; i < volume.length; i++) {
                min = volume[i] < volume[min] ? i : min;
            }
            int start = Math.max(0, min - 1);
            while (start > 0 && flow[start] < 0) {
                start--;
            }
            return start;
        }

        // The volume at full inspiration: the lowest volume before the peak flow of the expiration.
        private double startVolume()
        {
            double min = volume.length == 0 ? 0 : volume[0];
            int peak = peakIndex();
            for (int i = 0; i <= peak; i++) {
                min = Math.min(min, volume[i]);
            }
            return min;
        }

        private int peakIndex()
        {
            int index = -1;
            double max = 0;
            for (int i = 0; i < flow.length; i++) {
                if (flow[i] > max) {
                    max = flow[i];
                    index = i;
                }
            }
            return index;
        }

        // The start of the test (s): where the tangent at peak flow crosses the volume before it.
        private double timeZero()
        {
            int peak = peakIndex();
            if (peak < 0) {
                return 0;
            }
            double t = peak / rateHz - (volume[peak] - startVolume()) / flow[peak];
            return Math.max(0, t);
        }

        // The time (s) from the start of the test at which the volume v is expired, searched from full inspiration on.
        private double timeAtVolume(double v)
        {
            int from = 0;
            int peak = peakIndex();
            for (int i = 0; i <= peak; i++) {
                from = volume[i] < volume[from] ? i : from;
            }
            for (int i = from; i < volume.length; i++) {
                if (volume[i] - startVolume() >= v) {
                    return i / rateHz - timeZero();
                }
            }
            return Double.NaN;
        }

        private int endOfExpiration()
        {
            int end = 0;
            double max = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < volume.length; i++) {
                if (volume[i] > max) {
                    max = volume[i];
                    end = i;
                }
            }
            return end;
        }

        static final class Builder
        {
            private final double rateHz;
            private final List<double[]> blocks = new ArrayList<>();
            private int size;

            Builder(double rateHz)
            {
                this.rateHz = rateHz;
            }

            boolean isEmpty()
            {
                return size == 0;
            }

            void add(double[] block)
            {
                blocks.add(block.clone());
                size += block.length;
            }

            FlowCurve build()
            {
                double[] all = new double[size];
                int i = 0;
                for (double[] b : blocks) {
                    System.arraycopy(b, 0, all, i, b.length);
                    i += b.length;
                }
                return new FlowCurve(all, rateHz);
            }
        }
    }

    /**
     * Listens to the spirometer's data device while a trial runs; the flow signal is SPIRO_FLOW in ml/s.
     */
    private static final class DeviceFeed
    {
        private final Consumer<IImmutableSampleList2D> consumer;
        private SpiroDataDevice device;

        DeviceFeed(Consumer<IImmutableSampleList2D> consumer)
        {
            this.consumer = consumer;
        }

        void connect()
        {
            device = SpiroDataDevice.getInstance();
            device.addDataListener(consumer);
        }

        // Runs apart from the device's thread, which may be the one delivering the block that ends the trial.
        void disconnect()
        {
            SpiroDataDevice connected = device;
            device = null;
            if (connected != null) {
                java.util.concurrent.CompletableFuture.runAsync(() -> connected.removeDataListener(consumer));
            }
        }

        static double[] flowOf(IImmutableSampleList2D block)
        {
            List<?> ids = block.getMetaData().getSignalIds();
            int index = -1;
            for (int i = 0; i < ids.size(); i++) {
                if ("SPIRO_FLOW".equals(String.valueOf(ids.get(i)))) {
                    index = i;
                }
            }
            double[] flow = new double[index < 0 ? 0 : block.getSampleCount()];
            for (int i = 0; i < flow.length; i++) {
                flow[i] = block.getValue(index, i) / 1000.0;
            }
            return flow;
        }

        // The blocks of a trial are joined in a writable copy of the first one.
        static IMutableSampleList2D join(IMutableSampleList2D joined, IImmutableSampleList2D block)
        {
            if (joined == null) {
                return block.cloneWritable();
            }
            joined.add(block);
            return joined;
        }

        static IImmutableSampleList2D readOnly(IMutableSampleList2D joined)
        {
            return joined == null ? null : joined.cloneReadOnly();
        }

        static double rateOf(IImmutableSampleList2D block)
        {
            return block.getMetaData().getSamplingFrequency().getHertz();
        }
    }
}
