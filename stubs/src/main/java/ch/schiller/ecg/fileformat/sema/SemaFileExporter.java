package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.fileformat.sema.module.patient.PatientFileWriter;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.sema.SemaFileExporter, written
// from its callers: exports a recording as one file that SemaFileImporter reads back: a ZIP with
// the recording data ("recording.sema3", SemaFileWriter format) and the patient
// ("patient.properties", PatientFileWriter format), the recording's values, its visit and its
// interpretations with their documents, in the recording's order.
public class SemaFileExporter
{
    static final String RECORDING_ENTRY = "recording.sema3";
    static final String PATIENT_ENTRY = "patient.properties";
    static final String RECORDING_VALUES_ENTRY = "recording.properties";
    static final String VISIT_ENTRY = "visit.properties";
    static final String INTERPRETATION_ENTRY = "interpretation";
    static final String DOCUMENT_ENTRY = ".document.properties";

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
            // The recording, its visit and its interpretations, as plain values, so that an import can store them again.
            final Recording recording = data.getRecording();
            if (recording != null)
            {
                writeValues(zip, RECORDING_VALUES_ENTRY, recording);
                if (recording.getVisit() != null)
                {
                    writeValues(zip, VISIT_ENTRY, recording.getVisit());
                }
                for (int i = 0; i < recording.getInterpretations().size(); i++)
                {
                    writeValues(zip, INTERPRETATION_ENTRY + i + ".properties", recording.getInterpretations().get(i));
                    writeValues(zip, INTERPRETATION_ENTRY + i + DOCUMENT_ENTRY, recording.getInterpretations().get(i).getDocument());
                }
            }
        }
    }

    private static void writeValues(final ZipOutputStream zip, final String entry, final Object bean) throws IOException
    {
        final Properties values = new Properties();
        values.putAll(PatientFileWriter.values(bean));
        zip.putNextEntry(new ZipEntry(entry));
        final Writer writer = new OutputStreamWriter(zip, StandardCharsets.UTF_8);
        values.store(writer, null);
        writer.flush();
        zip.closeEntry();
    }
}
