package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.sema.SemaFileImporter, written
// from its callers: reads a file written by SemaFileExporter, or a plain recording file.
public class SemaFileImporter
{
    public SemaFileImporter()
    {
    }

    public ImportedRecording importFile(final Path file) throws IOException
    {
        try (InputStream in = new BufferedInputStream(Files.newInputStream(file)))
        {
            in.mark(4);
            final boolean zipped = in.read() == 'P' && in.read() == 'K';
            in.reset();
            if (!zipped)
            {
                return new ImportedRecording(new SemaFileLoader().read(in, RecordingData.class), new Properties());
            }
            RecordingData data = null;
            final Properties patient = new Properties();
            final ZipInputStream zip = new ZipInputStream(in);
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
            {
                if (SemaFileExporter.RECORDING_ENTRY.equals(entry.getName()))
                {
                    data = new SemaFileLoader().read(zip, RecordingData.class);
                }
                else if (SemaFileExporter.PATIENT_ENTRY.equals(entry.getName()))
                {
                    patient.load(new InputStreamReader(zip, StandardCharsets.UTF_8));
                }
            }
            if (data == null)
            {
                throw new IOException(file + " holds no recording");
            }
            return new ImportedRecording(data, patient);
        }
    }

    /** The recording data of an imported file and the patient values that came with it. */
    public static final class ImportedRecording
    {
        private final RecordingData recordingData;
        private final Properties patientValues;

        ImportedRecording(final RecordingData recordingData, final Properties patientValues)
        {
            this.recordingData = recordingData;
            this.patientValues = patientValues;
        }

        public RecordingData getRecordingData()
        {
            return recordingData;
        }

        /** The patient's values by property name (e.g. "lastName"); empty when none came along. */
        public Properties getPatientValues()
        {
            return patientValues;
        }
    }
}
