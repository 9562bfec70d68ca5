package ch.schiller.recording.recg.ui;

// Stand-in for the missing library type ch.schiller.recording.recg.ui.MeasurementTable, written from its callers.
public class MeasurementTable {
}
