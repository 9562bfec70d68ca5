package ch.schiller.ecg;

import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.ISignal;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the missing library type ch.schiller.ecg.ELeadMeasurement, written from its callers:
// a value measured in every lead; getSignalForLead names that value of one lead as a signal.
public enum ELeadMeasurement
{
    P_AMPLITUDE("P", EUnit.Volt),
    Q_AMPLITUDE("Q", EUnit.Volt),
    R_AMPLITUDE("R", EUnit.Volt),
    S_AMPLITUDE("S", EUnit.Volt),
    T_AMPLITUDE("T", EUnit.Volt),
    Q_DURATION("Qd", EUnit.Second),
    ST_AMPLITUDE("ST", EUnit.Volt),
    ST_SLOPE("STs", EUnit.None);

    private final String shortName;
    private final EUnit unit;
    private final Map<ISignal, LeadSignal> signals = new ConcurrentHashMap<>();

    ELeadMeasurement(final String shortName, final EUnit unit)
    {
        this.shortName = shortName;
        this.unit = unit;
    }

    /** The signal of this measurement in the given lead; the same instance on every call. */
    public ISignal getSignalForLead(final ISignal lead)
    {
        return signals.computeIfAbsent(lead, l -> new LeadSignal(this, l));
    }

    /** The measurement of one lead, e.g. ST in lead II. */
    public static final class LeadSignal implements ISignal, java.io.Serializable
    {
        private static final long serialVersionUID = 1L;
        private final ELeadMeasurement measurement;
        private final ISignal lead;

        private LeadSignal(final ELeadMeasurement measurement, final ISignal lead)
        {
            this.measurement = measurement;
            this.lead = Objects.requireNonNull(lead);
        }

        public ELeadMeasurement getMeasurement()
        {
            return measurement;
        }

        public ISignal getLead()
        {
            return lead;
        }

        @Override
        public String name()
        {
            return measurement.name() + "_" + lead.name();
        }

        @Override
        public EUnit getBaseUnit()
        {
            return measurement.unit;
        }

        @Override
        public String getDisplayName()
        {
            return measurement.shortName + " " + lead.getDisplayName();
        }

        @Override
        public String toString()
        {
            return name();
        }

        /** Keeps one instance per measurement and lead after deserialisation. */
        private Object readResolve()
        {
            return measurement.getSignalForLead(lead);
        }
    }
}
