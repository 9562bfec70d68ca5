/*
 * Holds the data shared within the parameter-start workflow as observable JavaFX properties, so
 * other parts of the workflow can read, set or bind the recording data, PDF recording, visit,
 * recording type, exercise type and command list. All properties start empty.
 */
package ch.schiller.semaft.activity.parameterstart;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class ParameterStartModel implements WorkflowDataModel {

    private final ObjectProperty<RecordingData> recordingData = new SimpleObjectProperty<>(null);
    private final ObjectProperty<Recording> pdfRecording = new SimpleObjectProperty<>(null);
    private final ObjectProperty<Visit> performVisit = new SimpleObjectProperty<>(null);
    private final ObjectProperty<ERecordingType> recordingType = new SimpleObjectProperty<>(null);
    private final ObjectProperty<EExerciseType> exerciseType = new SimpleObjectProperty<>();
    private final ObjectProperty<List<String>> commands = new SimpleObjectProperty<>();

    public ObjectProperty<RecordingData> recordingDataProperty() {
        return recordingData;
    }

    public ObjectProperty<Recording> pdfRecordingProperty() {
        return pdfRecording;
    }

    public ObjectProperty<Visit> performVisitProperty() {
        return performVisit;
    }

    public ObjectProperty<ERecordingType> recordingTypeProperty() {
        return recordingType;
    }

    public ObjectProperty<EExerciseType> exerciseTypeProperty() {
        return exerciseType;
    }

    public ObjectProperty<List<String>> commandsProperty() {
        return commands;
    }

    /**
     * Clears recording data, PDF recording, visit, recording type and commands back to null;
     * exerciseType keeps its current value.
     */
    public void reset() {
        recordingData.set(null);
        pdfRecording.set(null);
        performVisit.set(null);
        recordingType.set(null);
        commands.set(null);
    }

}
