package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.fileformat.spi.IRecordingFileLoader;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.sema.SemaFileLoader, written from
// its callers: reads the files SemaFileWriter writes (and those SemaFileExporter writes). Only the classes of recording data (this
// library's types and plain JDK collections and times) may appear in a file; anything else is
// refused, so an imported file cannot make the reader create other objects.
public class SemaFileLoader implements IRecordingFileLoader
{
    private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
            "maxdepth=40;maxrefs=10000000;ch.schiller.**;java.lang.*;java.util.*;java.time.*;!*");

    public SemaFileLoader()
    {
    }

    @Override
    public <T extends RecordingData> T loadFile(final URI uri, final Class<T> expectedType) throws IOException
    {
        return loadFile(Paths.get(uri), expectedType);
    }

    public <T extends RecordingData> T loadFile(final Path file, final Class<T> expectedType) throws IOException
    {
        try (InputStream in = new BufferedInputStream(Files.newInputStream(file)))
        {
            in.mark(2);
            final boolean exported = in.read() == 'P' && in.read() == 'K';
            in.reset();
            if (!exported)
            {
                return read(in, expectedType);
            }
        }
        // A file written by SemaFileExporter: its data, with the recording that came along.
        final RecordingData data = new SemaFileImporter().importFile(file).getRecordingData();
        if (!expectedType.isInstance(data))
        {
            throw new IOException(file + " holds no " + expectedType.getSimpleName());
        }
        return expectedType.cast(data);
    }

    /** Reads one recording data from the stream. */
    public <T extends RecordingData> T read(final InputStream in, final Class<T> expectedType) throws IOException
    {
        final DataInputStream header = new DataInputStream(in);
        if (!SemaFileWriter.MAGIC.equals(header.readUTF()))
        {
            throw new IOException("Not a recording file");
        }
        final int version = header.readInt();
        if (version != SemaFileWriter.VERSION)
        {
            throw new IOException("Unsupported recording file version " + version);
        }
        final String className = header.readUTF();
        try
        {
            final Class<?> dataClass = Class.forName(className, false, RecordingData.class.getClassLoader());
            if (!expectedType.isAssignableFrom(dataClass))
            {
                throw new IOException("The file holds " + dataClass.getSimpleName() + ", not " + expectedType.getSimpleName());
            }
            final ObjectInputStream objects = new ObjectInputStream(new GZIPInputStream(new NonClosing(in)));
            objects.setObjectInputFilter(FILTER);
            final Object data = objects.readObject();
            if (!expectedType.isInstance(data))
            {
                throw new IOException("The file holds no " + expectedType.getSimpleName());
            }
            return expectedType.cast(data);
        }
        catch (final ClassNotFoundException | ClassCastException ex)
        {
            throw new IOException("Cannot read recording file", ex);
        }
    }

    /** Keeps the underlying stream open. */
    private static final class NonClosing extends FilterInputStream
    {
        NonClosing(final InputStream in)
        {
            super(in);
        }

        @Override
        public void close()
        {
        }
    }
}
