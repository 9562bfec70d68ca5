package ch.schiller.recording.exercise.analyze.steptable;

import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.recording.exercise.ExerciseStepModel;

import java.util.SortedMap;
import java.util.TreeMap;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTableRow, written
// from its callers: one stage of an exercise recording as a row of the step table: its start, its duration and its
// measurements (ST taken at the J point shown).
public class ExerciseStepTableRow
{
    private final int index;
    private final int startTime;
    private final int duration;
    private final ExerciseStep step;
    private final IImmutableMeasurementSet measurements;

    public ExerciseStepTableRow(int index, int startTime, int duration, ExerciseStep step, EJPoint jPoint)
    {
        this.index = index;
        this.startTime = startTime;
        this.duration = duration;
        this.step = step;
        this.measurements = ExerciseStepModel.measurementsAt(step, jPoint);
    }

    public int getIndex()
    {
        return index;
    }

    /** The start of the stage (ms from the start of the recording). */
    public int getStartTime()
    {
        return startTime;
    }

    /** The length of the stage (ms). */
    public int getDuration()
    {
        return duration;
    }

    public ExerciseStep getStep()
    {
        return step;
    }

    public IImmutableMeasurementSet getMeasurements()
    {
        return measurements;
    }

    /** The value of a measurement in its base unit, null when the stage has none. */
    public Double getValue(ISignal signal)
    {
        final Measurement measurement = measurements == null ? null : measurements.get(signal);
        return measurement == null ? null : measurement.getValueInBaseUnit();
    }

    /** ST level (mm, 1 mm = 0.1 mV) of a lead. */
    public Double getStLevelMm(ISignal lead)
    {
        final Double volt = lead == null ? null : getValue(ELeadMeasurement.ST_AMPLITUDE.getSignalForLead(lead));
        return volt == null ? null : volt * 10_000;
    }

    /** ST slope (mV/s) of a lead. */
    public Double getStSlope(ISignal lead)
    {
        return lead == null ? null : getValue(ELeadMeasurement.ST_SLOPE.getSignalForLead(lead));
    }

    public Integer getHeartRate()
    {
        final Double value = getValue(ENumericSignal.HR);
        return value == null ? null : (int) Math.round(value);
    }

    /** The step map with this stage's measurement of the signal set to the value (replaced or, for null, removed). */
    public static SortedMap<Integer, ExerciseStep> withValue(SortedMap<Integer, ExerciseStep> stepMap, int startTime, ISignal signal,
        EResolution resolution, Integer value)
    {
        final ExerciseStep old = stepMap.get(startTime);
        if (old == null)
        {
            return stepMap;
        }
        final IMutableMeasurementSet set = IMutableMeasurementSet.create();
        if (old.getMeasurementMap() != null)
        {
            old.getMeasurementMap().forEach(set::put);
        }
        set.remove(signal);
        if (value != null)
        {
            set.put(new Measurement(signal, resolution, value));
        }
        final ExerciseStep step = new ExerciseStep(old.getRhythmSampleList(), old.getAverageSampleList());
        step.setMeasurementMap(set.cloneReadOnly());
        final SortedMap<Integer, ExerciseStep> copy = new TreeMap<>(stepMap);
        copy.put(startTime, step);
        return copy;
    }

    /** Values of a stage that have no signal of their own: those entered, and the treadmill speed (km/h) and grade (%). */
    public enum EStepValue implements ISignal
    {
        BORG("Borg"), PAIN("Pain"), DYSPNEA("Dyspnea"), DIZZINESS("Dizziness"), RESPIRATION("Respiration"), LACTATE("Lactate"),
        VES("VES"), SPEED("Speed"), ELEVATION("Grade");

        private final String displayName;

        EStepValue(String displayName)
        {
            this.displayName = displayName;
        }

        @Override
        public EUnit getBaseUnit()
        {
            return EUnit.None;
        }

        @Override
        public String getDisplayName()
        {
            return displayName;
        }
    }
}
