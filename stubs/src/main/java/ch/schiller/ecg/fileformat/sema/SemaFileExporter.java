package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.fileformat.sema.module.patient.PatientFileWriter;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Patient;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.sema.SemaFileExporter, written
// from its callers: exports a recording as one file that SemaFileImporter reads back: a ZIP with
// the recording data ("recording.sema3", SemaFileWriter format) and the patient
// ("patient.properties", PatientFileWriter format).
public class SemaFileExporter
{
    static final String RECORDING_ENTRY = "recording.sema3";
    static final String PATIENT_ENTRY = "patient.properties";

    public SemaFileExporter()
    {
    }

    public void exportFile(final Path target, final RecordingData data, final Patient patient) throws IOException
    {
        try (OutputStream out = Files.newOutputStream(target); ZipOutputStream zip = new ZipOutputStream(out))
        {
            zip.putNextEntry(new ZipEntry(RECORDING_ENTRY));
            new SemaFileWriter().write(zip, data);
            zip.closeEntry();
            if (patient != null)
            {
                zip.putNextEntry(new ZipEntry(PATIENT_ENTRY));
                new PatientFileWriter().writePatient(zip, patient);
                zip.closeEntry();
            }
        }
    }
}
