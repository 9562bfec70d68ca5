/*
 * Holds the state shared by the recording search view and its actions: the raw results and a
 * sorted view over them, the table selection, the chosen search ID, the loaded recording and its
 * data, analyzer commands and patient fields. Listeners set up in the constructor chain this state
 * together. A change to the selected list updates the single selected recording, which in turn
 * fills or resets the patient model, whose properties are exposed through delegating getters.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.semaft.settings.search.ERecordingActivitySearchs;
import ch.schiller.semaft.settings.search.GeneralSearchSettings;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;

/**
 * Model responsible for the data and state used by the recording search view.
 */
public class RecordingSearchModel implements WorkflowDataModel {
    // search results
    private final ObservableList<SimpleRecording> recordings = FXCollections.observableArrayList();
    /**
     * The SortedList wraps recordings, so it reflects every change to that list. Its order comes
     * from recordingComparator through the constructor binding, and a null comparator leaves the
     * source order unchanged.
     */
    private final SortedList<SimpleRecording> sortedRecordings = new SortedList<>(recordings);
    private final ObjectProperty<Comparator<SimpleRecording>> recordingComparator =
            new SimpleObjectProperty<>();
    // the selected rows
    private final ObservableList<SimpleRecording> selectedRecordings = FXCollections.observableArrayList();
    // the recording selected in the table if exactly one
    // is selected
    private final ObjectProperty<SimpleRecording> selectedRecording = new SimpleObjectProperty<>();
    // property holding the ID of the selected search
    private final StringProperty selectedSearch = new SimpleStringProperty();

    private final ObjectProperty<Recording> recording = new SimpleObjectProperty<>();
    private final ObjectProperty<RecordingData> recordingData = new SimpleObjectProperty<>();

    // property holding the configuration for analyzer commands
    private final ObjectProperty<List<String>> analyzerCommands = new SimpleObjectProperty<>(Collections.emptyList());

    // patient related data
    private final IPatientModel patientModel = new PatientModel();

    public RecordingSearchModel() {
        // Fires on any change to selectedRecordings. With exactly one entry it publishes that
        // recording; with zero or several it publishes null. For example, selecting rows A and B
        // together sets selectedRecording to null.
        selectedRecordings.addListener((InvalidationListener) observable -> {
            if (selectedRecordings.size() == 1) {
                this.selectedRecording.set(selectedRecordings.get(0));
            } else {
                this.selectedRecording.set(null);
            }
        });
        // Runs only when the value actually changes. Null resets the patient fields. Otherwise the
        // patient of the recording's visit is copied into a fresh Patient and loaded into
        // patientModel, so any recording placed in the selection needs a non-null visit and
        // patient.
        selectedRecording.addListener((observable, oldRecording, newRecording) -> {
            if (newRecording == null) {
                patientModel.reset();
            } else {
                patientModel.fillModelWithPatientData(newRecording.getVisit().getPatient().fillPatientWithData(new Patient()));
            }
        });
        // This is a one-way binding, so the sort order must be changed through
        // recordingComparatorProperty. Setting the SortedList comparator directly is rejected by
        // JavaFX while it is bound.
        sortedRecordings.comparatorProperty().bind(this.recordingComparator);
    }

    public ObservableList<SimpleRecording> getRecordings() {
        return recordings;
    }

    public SortedList<SimpleRecording> getSortedRecordings() {
        return sortedRecordings;
    }

    public ObjectProperty<Comparator<SimpleRecording>> recordingComparatorProperty() {
        return recordingComparator;
    }

    public ReadOnlyObjectProperty<SimpleRecording> selectedRecordingProperty() {
        return selectedRecording;
    }

    public ObservableList<SimpleRecording> getSelectedRecordings() {
        return selectedRecordings;
    }

    public StringProperty selectedSearchProperty() {
        return selectedSearch;
    }

    public ObjectProperty<Recording> recordingProperty() {
        return recording;
    }

    public ObjectProperty<RecordingData> recordingDataProperty() {
        return recordingData;
    }

    /**
     * Clearing a non-empty selectedRecordings also runs the listener chain, which nulls
     * selectedRecording and resets the patient model. The recording and recordingData properties
     * are left untouched, and the search ID returns to the configured default.
     */
    public void reset() {
        recordings.clear();
        selectedRecordings.clear();
        selectedSearch.set(GeneralSearchSettings.DEFAULT_RECORDING_SEARCH.get().getKey());
        analyzerCommands.set(Collections.emptyList());
    }

    public StringProperty patientIdProperty() {
        return patientModel.patientIdProperty();
    }

    public ObjectProperty<LocalDate> dateOfBirthProperty() {
        return patientModel.dateOfBirthProperty();
    }

    public StringProperty firstnameProperty() {
        return patientModel.firstnameProperty();
    }

    public ObjectProperty<EGender> genderProperty() {
        return patientModel.genderProperty();
    }

    public StringProperty lastnameProperty() {
        return patientModel.lastnameProperty();
    }

    public ObjectProperty<List<String>> analyzerCommandsProperty() {
        return analyzerCommands;
    }
}
