package ch.schiller.ecg.dataprocessor.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.factory.NoOpProcessor, written
// from its callers: hands each block on unchanged as "noop-data".
public class NoOpProcessor implements IDataPipe.IProcessor
{
    public static final String OUTPUT = "noop-data";

    public NoOpProcessor()
    {
    }

    @Override
    public void process(final IImmutableSampleList2D block, final IDataPipe.IOutput output)
    {
        output.emit(OUTPUT, block);
    }
}
