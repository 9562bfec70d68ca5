package ch.schiller.recording.gdt.model;

// Replacement for the missing library type ch.schiller.recording.gdt.model.EGDTMeasurementExportType, written from
// its callers: whether the measurements of a recording go into the GDT result file, as plain text lines or as
// result fields.
public enum EGDTMeasurementExportType
{
    NoExport,
    Text,
    Fields
}
