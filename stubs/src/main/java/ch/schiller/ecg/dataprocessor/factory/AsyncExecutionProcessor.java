package ch.schiller.ecg.dataprocessor.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.factory.AsyncExecutionProcessor,
// written from its callers: hands each block on as "data" on the executor of the acquisition, so
// the stages after it do not hold up the device.
public class AsyncExecutionProcessor implements IDataPipe.IProcessor
{
    public static final String OUTPUT = "data";

    private final IAcquisitionContext context;

    public AsyncExecutionProcessor(final IAcquisitionContext context)
    {
        this.context = context;
    }

    @Override
    public void process(final IImmutableSampleList2D block, final IDataPipe.IOutput output)
    {
        context.getExecutor().execute(() -> output.emit(OUTPUT, block));
    }
}
