package ch.schiller.reporting.generic;

// Replacement for the missing library type ch.schiller.reporting.generic.EReportLongText, written from its callers.
// What a wide field of the report header shows.
public enum EReportLongText
{
    Empty,
    PatientName,
    PatientId,
    Referrer,
    Department,
    Technician,
    Comment
}
