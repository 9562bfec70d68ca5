package ch.schiller.recording.spiro.gdt;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.spiro.ESpirometryTableType;
import ch.schiller.recording.spiro.SpirometryDataProvider;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

// Replacement for the missing library type ch.schiller.recording.spiro.gdt.GDTSpiroMeasurementProvider, written from
// its callers. The spirometry values written into the GDT result file: each measurement of the best trial by name.
public class GDTSpiroMeasurementProvider
{
    public ERecordingType getSupportedRecordingType()
    {
        return Enum.valueOf(ERecordingType.class, "Spirometry");
    }

    /**
     * @return the measured values by measurement name, in table order; measurements without a value are left out
     */
    public Map<String, String> getMeasurements(IImmutableMeasurementSet measurements)
    {
        Map<String, String> values = new LinkedHashMap<>();
        for (ENumericSignal signal : SpirometryDataProvider.getAvailableMeasurements(ESpirometryTableType.Measurement)) {
            double value = SpirometryDataProvider.getValue(measurements, signal);
            if (!Double.isNaN(value)) {
                values.put(signal.name().replace("SPIRO_", ""), String.format(Locale.ROOT, "%.2f", value));
            }
        }
        return values;
    }
}
