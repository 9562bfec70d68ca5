package ch.schiller.reporting.generic;

// Replacement for the missing library type ch.schiller.reporting.generic.EReportShortText, written from its callers.
// What a narrow field of the report header shows.
public enum EReportShortText
{
    Empty,
    PatientId,
    DateOfBirth,
    Age,
    Gender,
    Height,
    Weight,
    BMI,
    Ethnicity,
    Pacemaker,
    VisitId,
    RecordingDate,
    RecordingTime,
    DeviceId,
    GenericField1,
    GenericField2,
    GenericField3
}
