package ch.schiller.recording.ui;

// Stand-in for the missing library type ch.schiller.recording.ui.MedicationEditor, written from its callers.
public class MedicationEditor {
}
