/*
 * Reads and writes the whole card image in one pass through DataInputStream and DataOutputStream.
 * readCardBin checks the magic text, decodes each entry's bytes with SemaFileLoader and swaps in a
 * Recording holding only the stored times and device id. writeCardBin needs a start and end time
 * on every recording. formatCardBin requires an existing regular file and overwrites it with a
 * zero-count image.
 */
package ch.schiller.ecg.fileformat.cardbin;

import ch.schiller.ecg.fileformat.sema.SemaFileLoader;
import ch.schiller.ecg.fileformat.sema.SemaFileWriter;
import ch.schiller.ecg.fileformat.spi.ICardBinFileHandler;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.cardbin.CardBinFileHandler, written
// from its callers. The maker's card layout is not known; a card image here is a header (magic text,
// number of recordings) followed by each recording as its header (start and end time, device id or
// empty), length and SemaFileWriter bytes; the header comes back as the recording of the read data.
public class CardBinFileHandler implements ICardBinFileHandler
{
    private static final String MAGIC = "CARDBIN (stand-in format)";

    public CardBinFileHandler()
    {
    }

    @Override
    public List<RecordingData> readCardBin(final Path cardBin) throws IOException
    {
        try (InputStream in = Files.newInputStream(cardBin); DataInputStream data = new DataInputStream(in))
        {
            if (!MAGIC.equals(data.readUTF()))
            {
                throw new IOException(cardBin + " is no card image");
            }
            final int count = data.readInt();
            final List<RecordingData> recordings = new ArrayList<>();
            for (int i = 0; i < count; i++)
            {
                final Recording header = new Recording();
                header.setStartTime(ZonedDateTime.parse(data.readUTF()));
                header.setEndTime(ZonedDateTime.parse(data.readUTF()));
                final String deviceId = data.readUTF();
                header.setDeviceId(deviceId.isEmpty() ? null : deviceId);
                final byte[] bytes = new byte[data.readInt()];
                data.readFully(bytes);
                recordings.add(new SemaFileLoader().read(new ByteArrayInputStream(bytes), RecordingData.class));
                recordings.get(i).setRecording(header);
            }
            return recordings;
        }
    }

    @Override
    public void writeCardBin(final Path cardBin, final List<? extends RecordingData> recordings) throws IOException
    {
        try (OutputStream out = Files.newOutputStream(cardBin); DataOutputStream data = new DataOutputStream(out))
        {
            data.writeUTF(MAGIC);
            data.writeInt(recordings.size());
            for (final RecordingData recording : recordings)
            {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                new SemaFileWriter().write(bytes, recording);
                data.writeUTF(recording.getRecording().getStartTime().toString());
                data.writeUTF(recording.getRecording().getEndTime().toString());
                data.writeUTF(Objects.toString(recording.getRecording().getDeviceId(), ""));
                data.writeInt(bytes.size());
                bytes.writeTo(data);
            }
        }
    }

    @Override
    public void formatCardBin(final Path cardBin) throws IOException
    {
        if (!Files.isRegularFile(cardBin))
        {
            throw new IOException(cardBin + " is no card image");
        }
        writeCardBin(cardBin, new ArrayList<>());
    }
}
