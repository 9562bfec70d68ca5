package ch.schiller.ecg.dataprocessor.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.factory.BarrierProcessor,
// written from its callers: gathers blocks until the given duration is reached and hands them on
// as one block "data". With flushOnStop, what is left when the pipe stops is handed on too.
public class BarrierProcessor implements IDataPipe.IProcessor
{
    public static final String OUTPUT = "data";

    private final int durationMs;
    private final boolean flushOnStop;
    private MutableSampleArray2D buffer;

    public BarrierProcessor(final int durationMs, final boolean flushOnStop)
    {
        this.durationMs = durationMs;
        this.flushOnStop = flushOnStop;
    }

    @Override
    public void start(final IAcquisitionContext context)
    {
        buffer = null;
    }

    @Override
    public synchronized void process(final IImmutableSampleList2D block, final IDataPipe.IOutput output)
    {
        if (buffer != null && !buffer.getMetaData().equals(block.getMetaData()))
        {
            flush(output);
        }
        if (buffer == null)
        {
            buffer = MutableSampleArray2D.createEmptyArray(block.getMetaData(),
                    (int) block.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(durationMs) + block.getSampleCount());
        }
        buffer.add(block);
        if (buffer.getMetaData().getSamplingFrequency().getMillisecondsForSamples(buffer.getSampleCount()) >= durationMs)
        {
            flush(output);
        }
    }

    @Override
    public synchronized void stop(final IDataPipe.IOutput output)
    {
        if (flushOnStop)
        {
            flush(output);
        }
        buffer = null;
    }

    private void flush(final IDataPipe.IOutput output)
    {
        if (buffer != null && buffer.getSampleCount() > 0)
        {
            output.emit(OUTPUT, buffer.cloneReadOnly());
        }
        buffer = null;
    }
}
