package ch.schiller.recording.gdt.model;

// Stand-in for the missing library type ch.schiller.recording.gdt.model.EGDTMeasurementExportType, written from its callers.
public enum EGDTMeasurementExportType {
}
