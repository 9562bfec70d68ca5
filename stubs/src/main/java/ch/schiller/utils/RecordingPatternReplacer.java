package ch.schiller.utils;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

// Replacement for the missing library type ch.schiller.utils.RecordingPatternReplacer, written from its callers: fills the
// placeholders of a file or folder name pattern (%uuid%, %pid%, %firstname%, %lastname%, %dateofbirth% as yyyyMMdd,
// %gender%, %visitid%, %deviceid%, %recordingdate% as yyyyMMdd_HHmmss, %recordingtype%, %refphysician%, %reportformat%)
// with the recording's data; characters not allowed in file names become '_'.
public final class RecordingPatternReplacer
{
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    private RecordingPatternReplacer()
    {
    }

    public static String replacePatternWithReportFormat(final String pattern, final String reportFormat)
    {
        return pattern == null ? null : pattern.replace("%reportformat%", clean(reportFormat));
    }

    public static String replacePatternWithRecordingData(final String pattern, final Recording recording)
    {
        if (pattern == null || recording == null)
        {
            return pattern;
        }
        final Visit visit = recording.getVisit();
        final Patient patient = visit == null ? null : visit.getPatient();
        final Map<String, Object> values = new LinkedHashMap<>();
        values.put("%uuid%", recording.getId());
        values.put("%pid%", patient == null ? null : patient.getPatientId());
        values.put("%firstname%", patient == null ? null : patient.getFirstname());
        values.put("%lastname%", patient == null ? null : patient.getLastname());
        values.put("%dateofbirth%", patient == null || patient.getBirthdate() == null ? null : DATE.format(patient.getBirthdate()));
        values.put("%gender%", patient == null ? null : patient.getGender());
        values.put("%visitid%", visit == null ? null : visit.getVisitId());
        values.put("%deviceid%", recording.getDeviceId());
        values.put("%recordingdate%", recording.getStartTime() == null ? null : DATE_TIME.format(recording.getStartTime()));
        values.put("%recordingtype%", recording.getRecordingType());
        final ResponsiblePerson physician = visit == null ? null : visit.getReferringPhysician();
        values.put("%refphysician%", physician == null ? null : physician.getName());
        String result = pattern;
        for (final Map.Entry<String, Object> entry : values.entrySet())
        {
            result = result.replace(entry.getKey(), clean(entry.getValue() == null ? null : entry.getValue().toString()));
        }
        return result;
    }

    private static String clean(final String value)
    {
        return value == null ? "" : value.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
