package ch.schiller.ui.interpretationeditor.textblock;

import ch.schiller.ecg.data.ISignal;

import java.util.Locale;
import java.util.Objects;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.textblock.MeasurementTextBlock, written
// from its callers. A measured value of the recording, inserted as "signal value".
public class MeasurementTextBlock implements ITextBlock
{
    private final ISignal signal;
    private final double value;

    public MeasurementTextBlock(ISignal signal, double value)
    {
        this.signal = signal;
        this.value = value;
    }

    public ISignal getSignal()
    {
        return signal;
    }

    public double getValue()
    {
        return value;
    }

    @Override
    public String getText()
    {
        return signal + " " + (value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.2f", value));
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof MeasurementTextBlock && Objects.equals(((MeasurementTextBlock) o).signal, signal)
                && ((MeasurementTextBlock) o).value == value;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(signal, value);
    }
}
