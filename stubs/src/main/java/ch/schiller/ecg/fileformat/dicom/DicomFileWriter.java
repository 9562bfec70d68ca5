/*
 * Builds a DICOM file in memory from Elements buffers, each an append-only run of explicit-VR
 * little-endian data elements. The buffers are copied to the target in this order: a 128-byte zero
 * preamble, the DICM prefix, the meta group length (the byte size of the meta buffer), the file
 * meta group and the dataset. writeFile takes the rhythm sample list from any of five recording
 * data types and throws an IOException for any other type or a null rhythm. waveform turns up to
 * 24 ECG_ signals into channel definitions and one buffer interleaved sample by sample across
 * leads, with values converted to microvolts and clamped to the 16-bit range. sequence wraps item
 * buffers as defined-length items. A fresh UUID-derived 2.25 UID is made separately for the SOP
 * instance, the study and the series.
 */
package ch.schiller.ecg.fileformat.dicom;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.dicom.DicomFileWriter, written from
// its callers: writes an ECG rhythm as the plainest valid DICOM file, a 12-lead ECG Waveform Storage
// object (Part 10 file, explicit VR little endian) with patient, study and series ids and the leads
// as interleaved 16 bit samples in microvolts.
public class DicomFileWriter
{
    private static final String GENERAL_ECG_STORAGE = "1.2.840.10008.5.1.4.1.1.9.1.2";
    private static final String EXPLICIT_VR_LITTLE_ENDIAN = "1.2.840.10008.1.2.1";
    private static final String IMPLEMENTATION_CLASS = "2.25.1";

    public DicomFileWriter()
    {
    }

    /** The name of the format this writer writes. */
    public String getFormatName()
    {
        return "DICOM";
    }

    /** Writes the rhythm of the recording data, with its recording. */
    public void writeFile(final RecordingData data, final Path file) throws IOException
    {
        final IImmutableSampleList2D rhythm = rhythmOf(data);
        if (rhythm == null)
        {
            throw new IOException("The recording has no ECG curves to write as DICOM");
        }
        storeFile(file.toUri(), data.getRecording(), rhythm);
    }

    private static IImmutableSampleList2D rhythmOf(final RecordingData data)
    {
        if (data instanceof RestingEcgData)
        {
            return ((RestingEcgData) data).getRhythmSampleList();
        }
        if (data instanceof RestingRhythmEcgData)
        {
            return ((RestingRhythmEcgData) data).getRhythmSampleList();
        }
        if (data instanceof ExerciseEcgData)
        {
            return ((ExerciseEcgData) data).getRhythmSampleList();
        }
        if (data instanceof RescueData)
        {
            return ((RescueData) data).getRhythmSampleList();
        }
        if (data instanceof SaEcgData)
        {
            return ((SaEcgData) data).getRhythmSampleList();
        }
        return null;
    }

    /**
     * Writes the rhythm. The recording gives the start time and patient when it has them
     * (getStartTime, getPatient or getVisit().getPatient(), with getPatientId, getLastname, getFirstname).
     */
    public void storeFile(final URI target, final Recording recording, final IImmutableSampleList2D rhythm) throws IOException
    {
        final ZonedDateTime start = recording == null ? null : recording.getStartTime();
        final ZonedDateTime startTime = start != null ? start : ZonedDateTime.now();
        final Visit visit = recording == null ? null : recording.getVisit();
        final Patient patient = visit == null ? null : visit.getPatient();
        final String sopInstance = uid();
        final Elements meta = new Elements();
        meta.add(0x0002, 0x0001, "OB", new byte[] {0, 1});
        meta.text(0x0002, 0x0002, "UI", GENERAL_ECG_STORAGE);
        meta.text(0x0002, 0x0003, "UI", sopInstance);
        meta.text(0x0002, 0x0010, "UI", EXPLICIT_VR_LITTLE_ENDIAN);
        meta.text(0x0002, 0x0012, "UI", IMPLEMENTATION_CLASS);

        final Elements data = new Elements();
        // Specific Character Set: the texts are written in Latin-1
        data.text(0x0008, 0x0005, "CS", "ISO_IR 100");
        data.text(0x0008, 0x0016, "UI", GENERAL_ECG_STORAGE);
        data.text(0x0008, 0x0018, "UI", sopInstance);
        data.text(0x0008, 0x0020, "DA", startTime.format(DateTimeFormatter.BASIC_ISO_DATE).substring(0, 8));
        data.text(0x0008, 0x0030, "TM", startTime.format(DateTimeFormatter.ofPattern("HHmmss")));
        data.text(0x0008, 0x0060, "CS", "ECG");
        final Object lastName = patient == null ? null : patient.getLastname();
        final Object firstName = patient == null ? null : patient.getFirstname();
        final Object patientId = patient == null ? null : patient.getPatientId();
        data.text(0x0010, 0x0010, "PN", (lastName == null ? "" : lastName) + "^" + (firstName == null ? "" : firstName));
        data.text(0x0010, 0x0020, "LO", patientId == null ? "" : patientId.toString());
        data.text(0x0020, 0x000D, "UI", uid());
        data.text(0x0020, 0x000E, "UI", uid());
        data.add(0x5400, 0x0100, "SQ", sequence(waveform(rhythm)));

        try (OutputStream out = Files.newOutputStream(Paths.get(target)))
        {
            out.write(new byte[128]);
            out.write("DICM".getBytes(StandardCharsets.US_ASCII));
            final Elements groupLength = new Elements();
            groupLength.add(0x0002, 0x0000, "UL", le32(meta.size()));
            groupLength.writeTo(out);
            meta.writeTo(out);
            data.writeTo(out);
        }
    }

    private static Elements waveform(final IImmutableSampleList2D rhythm)
    {
        final List<Integer> leads = new ArrayList<>();
        for (int s = 0; s < rhythm.getSignalCount(); s++)
        {
            final ISignal signal = rhythm.getMetaData().getSignalIds().get(s);
            if (signal instanceof EECGSignal && signal.name().startsWith("ECG_") && leads.size() < 24)
            {
                leads.add(s);
            }
        }
        final int n = rhythm.getSampleCount();
        final Elements item = new Elements();
        item.text(0x0018, 0x1068, "DS", "0");
        item.add(0x003A, 0x0005, "US", le16(leads.size()));
        item.add(0x003A, 0x0010, "UL", le32(n));
        item.text(0x003A, 0x001A, "DS", String.valueOf(Math.round(rhythm.getMetaData().getSamplingFrequency().getHertz())));
        item.text(0x003A, 0x0020, "SH", "RHYTHM");
        final List<Elements> channels = new ArrayList<>();
        for (final int s : leads)
        {
            final ISignal lead = rhythm.getMetaData().getSignalIds().get(s);
            final Elements source = new Elements();
            source.text(0x0008, 0x0100, "SH", "MDC_ECG_LEAD_" + lead.getDisplayName().toUpperCase());
            source.text(0x0008, 0x0102, "SH", "MDC");
            source.text(0x0008, 0x0104, "LO", "Lead " + lead.getDisplayName());
            final Elements unit = new Elements();
            unit.text(0x0008, 0x0100, "SH", "uV");
            unit.text(0x0008, 0x0102, "SH", "UCUM");
            unit.text(0x0008, 0x0104, "LO", "microvolt");
            final Elements channel = new Elements();
            channel.add(0x003A, 0x0208, "SQ", sequence(source));
            channel.text(0x003A, 0x0210, "DS", "1");
            channel.add(0x003A, 0x0211, "SQ", sequence(unit));
            channel.text(0x003A, 0x0212, "DS", "1");
            channel.text(0x003A, 0x0213, "DS", "0");
            channel.add(0x003A, 0x021A, "US", le16(16));
            channels.add(channel);
        }
        item.add(0x003A, 0x0200, "SQ", sequence(channels.toArray(new Elements[0])));
        item.add(0x5400, 0x1004, "US", le16(16));
        item.text(0x5400, 0x1006, "CS", "SS");
        final ByteBuffer samples = ByteBuffer.allocate(2 * n * leads.size()).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < n; i++)
        {
            for (final int s : leads)
            {
                final int v = rhythm.getValue(s, i);
                final double uv = v == ISampleList.INVALID_VALUE ? 0
                        : rhythm.getMetaData().getResolution(s).convertDoubleToResolution(v, Resolution.ONE_MICRO);
                samples.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(uv))));
            }
        }
        item.add(0x5400, 0x1010, "OW", samples.array());
        return item;
    }

    /** A sequence value of defined length with the given items. */
    private static byte[] sequence(final Elements... items)
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (final Elements item : items)
        {
            final byte[] content = item.toBytes();
            out.writeBytes(le16(0xFFFE));
            out.writeBytes(le16(0xE000));
            out.writeBytes(le32(content.length));
            out.writeBytes(content);
        }
        return out.toByteArray();
    }

    private static String uid()
    {
        final UUID uuid = UUID.randomUUID();
        final BigInteger value = new BigInteger(1, ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array());
        return "2.25." + value;
    }

    private static byte[] le16(final int value)
    {
        return new byte[] {(byte) value, (byte) (value >> 8)};
    }

    private static byte[] le32(final int value)
    {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /** Data elements in the order added (callers add them in ascending tag order). */
    private static final class Elements
    {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        void text(final int group, final int element, final String vr, final String value)
        {
            byte[] text = value.getBytes(StandardCharsets.ISO_8859_1);
            if (text.length % 2 != 0)
            {
                final byte pad = "UI".equals(vr) ? 0 : (byte) ' ';
                final byte[] padded = new byte[text.length + 1];
                System.arraycopy(text, 0, padded, 0, text.length);
                padded[text.length] = pad;
                text = padded;
            }
            add(group, element, vr, text);
        }

        void add(final int group, final int element, final String vr, final byte[] value)
        {
            bytes.writeBytes(le16(group));
            bytes.writeBytes(le16(element));
            bytes.writeBytes(vr.getBytes(StandardCharsets.US_ASCII));
            if ("OB".equals(vr) || "OW".equals(vr) || "SQ".equals(vr) || "UN".equals(vr) || "UT".equals(vr))
            {
                bytes.writeBytes(new byte[2]);
                bytes.writeBytes(le32(value.length));
            }
            else
            {
                bytes.writeBytes(le16(value.length));
            }
            bytes.writeBytes(value);
        }

        int size()
        {
            return bytes.size();
        }

        byte[] toBytes()
        {
            return bytes.toByteArray();
        }

        void writeTo(final OutputStream out) throws IOException
        {
            bytes.writeTo(out);
        }
    }
}
