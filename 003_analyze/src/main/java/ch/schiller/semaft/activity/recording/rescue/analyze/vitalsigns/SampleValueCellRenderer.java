package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

public class SampleValueCellRenderer<T> {
}
