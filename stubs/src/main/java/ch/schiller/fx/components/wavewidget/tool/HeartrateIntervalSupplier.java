package ch.schiller.fx.components.wavewidget.tool;

import java.util.function.Supplier;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import javafx.beans.property.ObjectProperty;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.HeartrateIntervalSupplier, written
// from its callers: the RR interval (ms) of the heart rate in a measurement set, 1000 ms (60/min) without one.
public class HeartrateIntervalSupplier implements Supplier<Integer>
{
    public static final int DEFAULT_INTERVAL = 1000;

    private final ObjectProperty<IImmutableMeasurementSet> measurements;

    public HeartrateIntervalSupplier(ObjectProperty<IImmutableMeasurementSet> measurements)
    {
        this.measurements = measurements;
    }

    @Override
    public Integer get()
    {
        return getInterval(measurements == null ? null : measurements.get());
    }

    public static int getInterval(IImmutableMeasurementSet set)
    {
        if (set == null || !set.containsMeasurementFor(ENumericSignal.HR))
        {
            return DEFAULT_INTERVAL;
        }
        int heartRate = set.get(ENumericSignal.HR).getValue();
        return heartRate <= 0 ? DEFAULT_INTERVAL : Math.round(60_000f / heartRate);
    }
}
