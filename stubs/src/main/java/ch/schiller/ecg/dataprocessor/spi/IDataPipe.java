package ch.schiller.ecg.dataprocessor.spi;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.IDataPipe, written from
// its callers: a running chain of processors fed by one channel buffer.
public interface IDataPipe
{
    IChannelBuffer getChannelBuffer();

    /** Starts the processors and takes the blocks of the channel buffer. */
    void start();

    /** Stops taking blocks and stops the processors (which may hand on what they still hold). */
    void stop();

    boolean isRunning();

    /** One stage of a pipe. */
    interface IProcessor
    {
        /** Processes one block; results are handed on by name through the output. */
        void process(IImmutableSampleList2D block, IOutput output);

        default void start(final IAcquisitionContext context)
        {
        }

        /** Called when the pipe stops; may hand on what the processor still holds. */
        default void stop(final IOutput output)
        {
        }
    }

    /** Receives the named results of a processor. */
    interface IOutput
    {
        void emit(String name, IImmutableSampleList2D data);
    }
}
