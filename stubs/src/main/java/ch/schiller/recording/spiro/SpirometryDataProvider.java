package ch.schiller.recording.spiro;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Replacement for the missing library type ch.schiller.recording.spiro.SpirometryDataProvider, written from its
// callers. Supplies the measurement tables: the trials of each step with predicted values and lower limits,
// and which measurements belong to which table.
public class SpirometryDataProvider
{
    private final IImmutableMeasurementSet referenceMeasurements;
    private final IImmutableMeasurementSet lowerLimitMeasurements;
    private final Map<ESpirometryStepType, ?> steps;
    private final ESpirometryReportType reportType;
    private final EUnit pefUnit;

    public SpirometryDataProvider(IImmutableMeasurementSet referenceMeasurements, IImmutableMeasurementSet lowerLimitMeasurements,
                                  Map<ESpirometryStepType, ?> steps, ESpirometryReportType reportType, EUnit pefUnit)
    {
        this.referenceMeasurements = referenceMeasurements;
        this.lowerLimitMeasurements = lowerLimitMeasurements;
        this.steps = steps;
        this.reportType = reportType;
        this.pefUnit = pefUnit;
    }

    public IImmutableMeasurementSet getReferenceMeasurements()
    {
        return referenceMeasurements;
    }

    public IImmutableMeasurementSet getLowerLimitMeasurements()
    {
        return lowerLimitMeasurements;
    }

    public Map<ESpirometryStepType, ?> getSteps()
    {
        return steps;
    }

    public ESpirometryReportType getReportType()
    {
        return reportType;
    }

    public EUnit getPefUnit()
    {
        return pefUnit;
    }

    /**
     * @return the value of the measurement, NaN when there is none
     */
    public static double getMeasurementValue(Measurement measurement)
    {
        return measurement == null ? Double.NaN : measurement.getValue();
    }

    /**
     * @return the value of the signal in the measurement set, NaN when it has none
     */
    public static double getValue(IImmutableMeasurementSet set, ENumericSignal signal)
    {
        if (set == null || signal == null) {
            return Double.NaN;
        }
        return getMeasurementValue(set.get(signal));
    }

    /**
     * @return the spirometry measurements shown in the table of the given test
     */
    public static List<ENumericSignal> getAvailableMeasurements(ESpirometryTableType tableType)
    {
        List<ENumericSignal> result = new ArrayList<>();
        for (ENumericSignal signal : ENumericSignal.values()) {
            String name = signal.name();
            if (!name.startsWith("SPIRO_")) {
                continue;
            }
            boolean svc = name.startsWith("SPIRO_SVC") || name.equals("SPIRO_ERV") || name.equals("SPIRO_IRV");
            boolean mvv = name.startsWith("SPIRO_MVV");
            switch (tableType) {
                case SVC:
                    if (svc) {
                        result.add(signal);
                    }
                    break;
                case MVV:
                    if (mvv) {
                        result.add(signal);
                    }
                    break;
                case FVC:
                    if (!svc && !mvv) {
                        result.add(signal);
                    }
                    break;
                case Measurement:
                default:
                    result.add(signal);
                    break;
            }
        }
        return result;
    }
}
