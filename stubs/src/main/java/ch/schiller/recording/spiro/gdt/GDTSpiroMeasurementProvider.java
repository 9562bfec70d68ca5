package ch.schiller.recording.spiro.gdt;

// Stand-in for the missing library type ch.schiller.recording.spiro.gdt.GDTSpiroMeasurementProvider, written from its callers.
public class GDTSpiroMeasurementProvider {
}
