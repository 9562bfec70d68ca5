package ch.schiller.recording.gdt.export;

import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.recording.gdt.IGDTConfigProvider;
import ch.schiller.recording.gdt.exception.GDTExportException;
import ch.schiller.recording.gdt.message.GDT6302;
import ch.schiller.recording.gdt.message.GDTMessage;
import ch.schiller.recording.gdt.model.EGDTFileExtensionMode;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Replacement for the missing library type ch.schiller.recording.gdt.export.GDTExportFacade, written from its
// callers: writes GDT files for the EMR into the export folder: a 6302 examination request, or a 6310 result. Each
// line is its length (CR LF included), the field id and the content; field 8100 holds the length of the record.
public class GDTExportFacade
{
    private static final String VERSION = "02.10";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("ddMMyyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");

    private final IGDTConfigProvider configProvider;

    public GDTExportFacade(IGDTConfigProvider configProvider)
    {
        this.configProvider = configProvider;
    }

    /** Writes a request of a new examination of the patient; returns the file written. */
    public Path export6302(ERecordingType recordingType, Patient patient)
    {
        final List<String[]> fields = new ArrayList<>();
        addPatient(fields, patient);
        fields.add(new String[] { GDTMessage.FIELD_TEST_IDENT, GDT6302.ETestIdent.fromRecordingType(recordingType).getIdent() });
        return write("6302", fields);
    }

    /**
     * Writes the result of an examination: the patient, the test, its date and time, the result
     * fields (text lines, or test ident, value and unit of each measurement) and, when given, a
     * reference to the PDF of the report.
     */
    public Path export6310(ERecordingType recordingType, Patient patient, ZonedDateTime startTime, List<String[]> resultFields, Path pdf)
    {
        final List<String[]> fields = new ArrayList<>();
        addPatient(fields, patient);
        fields.add(new String[] { GDTMessage.FIELD_TEST_IDENT, GDT6302.ETestIdent.fromRecordingType(recordingType).getIdent() });
        if (startTime != null)
        {
            fields.add(new String[] { GDTMessage.FIELD_DATE, DATE.format(startTime) });
            fields.add(new String[] { GDTMessage.FIELD_TIME, TIME.format(startTime) });
        }
        fields.addAll(resultFields);
        if (pdf != null)
        {
            fields.add(new String[] { "6303", "PDF" });
            fields.add(new String[] { "6305", configProvider.useAbsolutePdfPath() ? pdf.toAbsolutePath().toString()
                    : pdf.getFileName().toString() });
        }
        return write("6310", fields);
    }

    private static void addPatient(List<String[]> fields, Patient patient)
    {
        if (patient == null)
        {
            return;
        }
        add(fields, GDTMessage.FIELD_PATIENT_ID, patient.getPatientId());
        add(fields, GDTMessage.FIELD_LASTNAME, patient.getLastname());
        add(fields, GDTMessage.FIELD_FIRSTNAME, patient.getFirstname());
        if (patient.getBirthdate() != null)
        {
            add(fields, GDTMessage.FIELD_BIRTHDATE, DATE.format(patient.getBirthdate()));
        }
        if (patient.getGender() == EGender.Male || patient.getGender() == EGender.Female)
        {
            add(fields, GDTMessage.FIELD_GENDER, patient.getGender() == EGender.Male ? "1" : "2");
        }
        if (patient.getHeight() != null)
        {
            add(fields, GDTMessage.FIELD_HEIGHT, patient.getHeight().toString());
        }
        if (patient.getWeight() != null)
        {
            add(fields, GDTMessage.FIELD_WEIGHT, patient.getWeight().toString());
        }
    }

    private static void add(List<String[]> fields, String id, String value)
    {
        if (value != null && !value.isEmpty())
        {
            fields.add(new String[] { id, value });
        }
    }

    private Path write(String recordType, List<String[]> body)
    {
        final String receiver = configProvider.getEmrId();
        final String sender = configProvider.getDeviceId();
        final String directory = configProvider.getExportDirectory();
        if (receiver == null || receiver.isBlank())
        {
            throw new GDTExportException(EGDTExportError.SettingEmrIdNotConfigured);
        }
        if (sender == null || sender.isBlank())
        {
            throw new GDTExportException(EGDTExportError.SettingDeviceIdNotConfigured);
        }
        if (directory == null || directory.isBlank())
        {
            throw new GDTExportException(EGDTExportError.SettingExportPathNotConfigured);
        }
        final Charset charset = configProvider.getCharset() == null ? StandardCharsets.ISO_8859_1
                : Charset.forName(configProvider.getCharset());
        final List<String[]> fields = new ArrayList<>();
        fields.add(new String[] { GDTMessage.FIELD_RECORD_TYPE, recordType });
        fields.add(new String[] { GDTMessage.FIELD_RECORD_LENGTH, "00000" });
        fields.add(new String[] { GDTMessage.FIELD_RECEIVER, receiver });
        fields.add(new String[] { GDTMessage.FIELD_SENDER, sender });
        fields.add(new String[] { GDTMessage.FIELD_CHARSET, charset.equals(StandardCharsets.US_ASCII) ? "1" : charset.name().equals("IBM437") ? "2" : "3" });
        fields.add(new String[] { GDTMessage.FIELD_VERSION, VERSION });
        fields.addAll(body);
        int total = 0;
        for (final String[] field : fields)
        {
            total += line(field, charset).length();
        }
        fields.get(1)[1] = String.format("%05d", total);
        final StringBuilder content = new StringBuilder();
        for (final String[] field : fields)
        {
            content.append(line(field, charset));
        }
        final Path file = nextFile(Paths.get(directory), (receiver + sender).toUpperCase(Locale.ROOT));
        try
        {
            Files.createDirectories(file.getParent());
            Files.write(file, content.toString().getBytes(charset));
        }
        catch (final IOException ex)
        {
            throw new GDTExportException(EGDTExportError.WriteFailed, ex);
        }
        return file;
    }

    private static String line(String[] field, Charset charset)
    {
        final String text = field[0] + field[1] + "\r\n";
        final int length = 3 + text.getBytes(charset).length;
        return String.format("%03d", length) + text;
    }

    private Path nextFile(Path directory, String baseName)
    {
        if (configProvider.getFileExtensionMode() == EGDTFileExtensionMode.Static)
        {
            final String extension = configProvider.getStaticFileExtension();
            return directory.resolve(baseName + "." + (extension == null || extension.isBlank() ? "gdt" : extension));
        }
        for (int counter = 1; counter < 1000; counter++)
        {
            final Path file = directory.resolve(String.format("%s.%03d", baseName, counter));
            if (!Files.exists(file))
            {
                return file;
            }
        }
        throw new GDTExportException(EGDTExportError.WriteFailed);
    }
}
