package ch.schiller.recording.recg.gdt;

// Stand-in for the missing library type ch.schiller.recording.recg.gdt.GDTRestingEcgMeasurementProvider, written from its callers.
public class GDTRestingEcgMeasurementProvider {
}
