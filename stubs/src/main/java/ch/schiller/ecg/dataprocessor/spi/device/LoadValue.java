package ch.schiller.ecg.dataprocessor.spi.device;

import java.util.Objects;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.LoadValue, written
// from its callers: an exercise load value with its unit.
public final class LoadValue
{
    private final double value;
    private final ELoadUnit unit;

    public LoadValue(final double value, final ELoadUnit unit)
    {
        this.value = value;
        this.unit = Objects.requireNonNull(unit);
    }

    public double getValue()
    {
        return value;
    }

    public ELoadUnit getUnit()
    {
        return unit;
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof LoadValue && Double.compare(((LoadValue) o).value, value) == 0 && ((LoadValue) o).unit == unit;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(value, unit);
    }

    @Override
    public String toString()
    {
        return value + " " + unit.getAcronym();
    }
}
