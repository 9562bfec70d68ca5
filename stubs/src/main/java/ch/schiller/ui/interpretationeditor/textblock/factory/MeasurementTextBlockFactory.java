package ch.schiller.ui.interpretationeditor.textblock.factory;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.interpretationeditor.textblock.MeasurementTextBlock;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.textblock.factory.MeasurementTextBlockFactory,
// written from its callers. Makes the text block of a measured value.
public class MeasurementTextBlockFactory
{
    public ITextBlock create(ISignal signal, double value)
    {
        return new MeasurementTextBlock(signal, value);
    }
}
