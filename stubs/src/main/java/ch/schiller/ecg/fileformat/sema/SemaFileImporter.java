package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.Visit;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.sema.SemaFileImporter, written
// from its callers: reads a file written by SemaFileExporter, or a plain recording file. An exported
// file gives its recording back with the recording's interpretations, visit and patient, set on the recording data.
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
            final Properties recording = new Properties();
            final Properties visit = new Properties();
            final List<Properties> interpretations = new ArrayList<>();
            final List<Properties> documents = new ArrayList<>();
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
                else if (SemaFileExporter.RECORDING_VALUES_ENTRY.equals(entry.getName()))
                {
                    recording.load(new InputStreamReader(zip, StandardCharsets.UTF_8));
                }
                else if (SemaFileExporter.VISIT_ENTRY.equals(entry.getName()))
                {
                    visit.load(new InputStreamReader(zip, StandardCharsets.UTF_8));
                }
                else if (entry.getName().startsWith(SemaFileExporter.INTERPRETATION_ENTRY))
                {
                    final Properties values = new Properties();
                    values.load(new InputStreamReader(zip, StandardCharsets.UTF_8));
                    (entry.getName().endsWith(SemaFileExporter.DOCUMENT_ENTRY) ? documents : interpretations).add(values);
                }
            }
            if (data == null)
            {
                throw new IOException(file + " holds no recording");
            }
            if (!recording.isEmpty())
            {
                // The exported recording comes back with its interpretations, visit and patient (new objects, not stored).
                final Recording imported = fill(new Recording(), recording);
                for (int i = 0; i < interpretations.size(); i++)
                {
                    final Interpretation interpretation = fill(new Interpretation(), interpretations.get(i));
                    interpretation.setDocument(documents.get(i).isEmpty() ? null : fill(new TextBlockDocument(), documents.get(i)));
                    imported.addInterpretation(interpretation);
                }
                final Visit importedVisit = fill(new Visit(), visit);
                if (!patient.isEmpty())
                {
                    fill(new Patient(), patient).addVisit(importedVisit);
                }
                importedVisit.addRecording(imported);
                data.setRecording(imported);
            }
            return new ImportedRecording(data, patient);
        }
    }

    /** Sets each value through the bean's setter of that name, converted to the setter's type, a person from its values; others are left. */
    private static <B> B fill(final B bean, final Properties values)
    {
        for (final Method method : bean.getClass().getMethods())
        {
            final String name = method.getName();
            if (!name.startsWith("set") || name.length() == 3 || method.getParameterCount() != 1)
            {
                continue;
            }
            final String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
            final String value = values.getProperty(property);
            // a person comes as "property.name" and the like, each a new person as the program makes them
            final Properties person = new Properties();
            values.stringPropertyNames().stream().filter(key -> key.startsWith(property + "."))
                .forEach(key -> person.setProperty(key.substring(property.length() + 1), values.getProperty(key)));
            if (value == null && person.isEmpty())
            {
                continue;
            }
            try
            {
                method.invoke(bean, value == null ? fill(new ResponsiblePerson(), person) : convert(value, method.getParameterTypes()[0]));
            }
            catch (final ReflectiveOperationException | RuntimeException ex)
            {
                // a value of another form than the setter takes is left out
            }
        }
        return bean;
    }

    private static Object convert(final String value, final Class<?> type) throws ReflectiveOperationException
    {
        final Class<?> boxed = type.isPrimitive() ? MethodType.methodType(type).wrap().returnType() : type;
        if (boxed == String.class)
        {
            return value;
        }
        if (boxed == Character.class)
        {
            return value.charAt(0);
        }
        try
        {
            return boxed.getMethod("valueOf", String.class).invoke(null, value);
        }
        catch (final NoSuchMethodException ex)
        {
            try
            {
                // java.time types
                return boxed.getMethod("parse", CharSequence.class).invoke(null, value);
            }
            catch (final NoSuchMethodException ex2)
            {
                return boxed.getConstructor(String.class).newInstance(value);
            }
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
