package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPOutputStream;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.sema.SemaFileWriter, written from
// its callers. The maker's SEMA3 layout is not known, so this writes a plain format of its own: a
// header (magic text, format version, data class) followed by the recording data (curves, events,
// measurements and all other fields) as a GZIP compressed Java object stream. SemaFileLoader reads
// it back. The recording (database entity) is not part of the file.
public class SemaFileWriter
{
    static final String MAGIC = "SEMA3 recording file (stand-in format)";
    static final int VERSION = 1;

    public SemaFileWriter()
    {
    }

    /** The name of the format this writer writes. */
    public String getFormatName()
    {
        return "SEMA3";
    }

    public void writeFile(final RecordingData data, final Path file) throws IOException
    {
        writeFile(file, data);
    }

    /** Writes the data to the file; the file is replaced only once it is complete. */
    public void writeFile(final URI target, final RecordingData data) throws IOException
    {
        writeFile(Paths.get(target), data);
    }

    public void writeFile(final Path target, final RecordingData data) throws IOException
    {
        final Path parent = target.toAbsolutePath().getParent();
        if (parent != null)
        {
            Files.createDirectories(parent);
        }
        final Path temp = Files.createTempFile(parent, target.getFileName().toString(), ".tmp");
        try
        {
            try (OutputStream out = Files.newOutputStream(temp))
            {
                write(out, data);
            }
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
        finally
        {
            Files.deleteIfExists(temp);
        }
    }

    /** Writes the data to the stream, which stays open. */
    public void write(final OutputStream out, final RecordingData data) throws IOException
    {
        final DataOutputStream header = new DataOutputStream(out);
        header.writeUTF(MAGIC);
        header.writeInt(VERSION);
        header.writeUTF(data.getClass().getName());
        header.flush();
        final GZIPOutputStream zip = new GZIPOutputStream(new NonClosing(out));
        try (ObjectOutputStream objects = new ObjectOutputStream(new BufferedOutputStream(zip)))
        {
            objects.writeObject(data);
        }
    }

    /** Keeps the underlying stream open when the compression stream is closed. */
    private static final class NonClosing extends java.io.FilterOutputStream
    {
        NonClosing(final OutputStream out)
        {
            super(out);
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException
        {
            out.write(b, off, len);
        }

        @Override
        public void close() throws IOException
        {
            flush();
        }
    }
}
