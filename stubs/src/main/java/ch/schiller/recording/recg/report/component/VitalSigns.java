package ch.schiller.recording.recg.report.component;

// Stand-in for the missing library type ch.schiller.recording.recg.report.component.VitalSigns, written from its callers.
public class VitalSigns {
}
