package ch.schiller.recording.gdt.message;

import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.recording.gdt.exception.GDTException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Replacement for the missing library type ch.schiller.recording.gdt.message.GDTMessage, written from its callers: one
// GDT record read from a file. GDT is a line format: each line holds its length (3 digits, CR LF included), the
// field id (4 digits) and the content. Field 8000 is the record type; 3000 to 3623 describe the patient.
public class GDTMessage
{
    public static final String FIELD_RECORD_TYPE = "8000";
    public static final String FIELD_RECORD_LENGTH = "8100";
    public static final String FIELD_RECEIVER = "8315";
    public static final String FIELD_SENDER = "8316";
    public static final String FIELD_CHARSET = "9206";
    public static final String FIELD_VERSION = "9218";
    public static final String FIELD_PATIENT_ID = "3000";
    public static final String FIELD_LASTNAME = "3101";
    public static final String FIELD_FIRSTNAME = "3102";
    public static final String FIELD_BIRTHDATE = "3103";
    public static final String FIELD_GENDER = "3110";
    public static final String FIELD_HEIGHT = "3622";
    public static final String FIELD_WEIGHT = "3623";
    public static final String FIELD_TEST_IDENT = "8402";
    public static final String FIELD_DATE = "6200";
    public static final String FIELD_TIME = "6201";
    public static final String FIELD_RESULT_TEXT = "6228";
    public static final String FIELD_RESULT_TEST_IDENT = "8410";
    public static final String FIELD_RESULT_VALUE = "8420";
    public static final String FIELD_RESULT_UNIT = "8421";

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("ddMMyyyy");

    private final String filePath;
    private final Map<String, List<String>> fields;

    public GDTMessage(String filePath, Map<String, List<String>> fields)
    {
        this.filePath = filePath;
        this.fields = fields;
    }

    /** Reads a GDT file and gives the message of its record type. */
    public static GDTMessage read(Path file, Charset charset)
    {
        final List<String> lines;
        try
        {
            lines = Files.readAllLines(file, charset == null ? StandardCharsets.ISO_8859_1 : charset);
        }
        catch (final IOException ex)
        {
            throw new GDTException("GDT file " + file + " could not be read", ex);
        }
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        for (final String line : lines)
        {
            if (line.length() < 7)
            {
                continue;
            }
            fields.computeIfAbsent(line.substring(3, 7), id -> new ArrayList<>()).add(line.substring(7));
        }
        final String path = file.toString();
        final String type = fields.containsKey(FIELD_RECORD_TYPE) ? fields.get(FIELD_RECORD_TYPE).get(0).trim() : "";
        switch (type)
        {
            case "6301":
                return new GDT6301(path, fields);
            case "6302":
                return new GDT6302(path, fields);
            case "6311":
                return new GDT6311(path, fields);
            default:
                return new GDTMessage(path, fields);
        }
    }

    public String getFilePath()
    {
        return filePath;
    }

    /** The first content of the field, or null. */
    public String getField(String fieldId)
    {
        final List<String> values = fields.get(fieldId);
        return values == null || values.isEmpty() ? null : values.get(0).trim();
    }

    public List<String> getFields(String fieldId)
    {
        return fields.getOrDefault(fieldId, Collections.emptyList());
    }

    public String getRecordType()
    {
        return getField(FIELD_RECORD_TYPE);
    }

    public String getReceiverId()
    {
        return getField(FIELD_RECEIVER);
    }

    public String getSenderId()
    {
        return getField(FIELD_SENDER);
    }

    public String getPatientId()
    {
        return getField(FIELD_PATIENT_ID);
    }

    /** A new patient with the patient fields of the message. */
    public Patient getPatient()
    {
        final Patient patient = new Patient();
        patient.setPatientId(getPatientId());
        patient.setLastname(getField(FIELD_LASTNAME));
        patient.setFirstname(getField(FIELD_FIRSTNAME));
        final String birthdate = getField(FIELD_BIRTHDATE);
        if (birthdate != null)
        {
            try
            {
                patient.setBirthdate(LocalDate.parse(birthdate, DATE));
            }
            catch (final DateTimeParseException ex)
            {
                // A malformed birth date is left out.
            }
        }
        final String gender = getField(FIELD_GENDER);
        patient.setGender("1".equals(gender) ? EGender.Male : "2".equals(gender) ? EGender.Female : EGender.Undefined);
        patient.setHeight(toInteger(getField(FIELD_HEIGHT)));
        patient.setWeight(toInteger(getField(FIELD_WEIGHT)));
        return patient;
    }

    private static Integer toInteger(String value)
    {
        if (value == null)
        {
            return null;
        }
        try
        {
            return (int) Math.round(Double.parseDouble(value.replace(',', '.')));
        }
        catch (final NumberFormatException ex)
        {
            return null;
        }
    }
}
