package ch.schiller.ecg.dataprocessor.pipe;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.pipe.DataPipeBuilder, written
// from its callers. Builds a tree of stages: attach(input, processor) hangs a processor on the
// named output of the current stage (null: the raw channel data) and opens it; toDestination(name,
// destination) routes a named output of the current stage to a destination; end() goes back to
// the parent stage.
public class DataPipeBuilder
{
    private final IChannelBuffer channelBuffer;
    private final IAcquisitionContext context;
    private final Stage root;

    public DataPipeBuilder(final IChannelBuffer channelBuffer, final IAcquisitionContext context)
    {
        this.channelBuffer = Objects.requireNonNull(channelBuffer);
        this.context = Objects.requireNonNull(context);
        this.root = new Stage(null, null, null);
    }

    public Stage attach(final String input, final IDataPipe.IProcessor processor)
    {
        return root.attach(input, processor);
    }

    public Stage toDestination(final String name, final EDestination destination)
    {
        return root.toDestination(name, destination);
    }

    public IDataPipe build()
    {
        return new Pipe();
    }

    /** One stage of the pipe under construction. */
    public final class Stage
    {
        private final Stage parent;
        private final String input;
        private final IDataPipe.IProcessor processor;
        private final List<Stage> children = new ArrayList<>();
        private final List<String> destinationNames = new ArrayList<>();
        private final List<EDestination> destinations = new ArrayList<>();

        private Stage(final Stage parent, final String input, final IDataPipe.IProcessor processor)
        {
            this.parent = parent;
            this.input = input;
            this.processor = processor;
        }

        public Stage attach(final String inputName, final IDataPipe.IProcessor stageProcessor)
        {
            final Stage child = new Stage(this, inputName, Objects.requireNonNull(stageProcessor));
            children.add(child);
            return child;
        }

        public Stage toDestination(final String name, final EDestination destination)
        {
            destinationNames.add(name);
            destinations.add(destination);
            return this;
        }

        /** Back to the parent stage; the top stage stays where it is. */
        public Stage end()
        {
            return parent == null ? this : parent;
        }

        private void receive(final IImmutableSampleList2D block)
        {
            if (processor == null)
            {
                emit(null, block);
            }
            else
            {
                processor.process(block, this::emit);
            }
        }

        private void emit(final String name, final IImmutableSampleList2D data)
        {
            if (data == null)
            {
                return;
            }
            for (int i = 0; i < destinations.size(); i++)
            {
                if (processor == null || Objects.equals(destinationNames.get(i), name))
                {
                    context.deliver(destinations.get(i), channelBuffer.getDataSource(), name == null ? destinationNames.get(i) : name, data);
                }
            }
            for (final Stage child : children)
            {
                if (processor == null || Objects.equals(child.input, name))
                {
                    child.receive(data);
                }
            }
        }

        private void start()
        {
            if (processor != null)
            {
                processor.start(context);
            }
            children.forEach(Stage::start);
        }

        private void stop()
        {
            if (processor != null)
            {
                processor.stop(this::emit);
            }
            children.forEach(Stage::stop);
        }
    }

    private final class Pipe implements IDataPipe
    {
        private final Consumer<IImmutableSampleList2D> consumer = this::take;
        private volatile boolean running;

        @Override
        public IChannelBuffer getChannelBuffer()
        {
            return channelBuffer;
        }

        @Override
        public synchronized void start()
        {
            if (!running)
            {
                root.start();
                running = true;
                channelBuffer.addConsumer(consumer);
            }
        }

        @Override
        public synchronized void stop()
        {
            if (running)
            {
                channelBuffer.removeConsumer(consumer);
                running = false;
                root.stop();
            }
        }

        @Override
        public boolean isRunning()
        {
            return running;
        }

        private synchronized void take(final IImmutableSampleList2D block)
        {
            if (running)
            {
                root.receive(block);
            }
        }
    }
}
