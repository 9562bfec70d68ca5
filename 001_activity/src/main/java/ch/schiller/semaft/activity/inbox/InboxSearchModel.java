/*
 * Holds the state behind the inbox search: the found recordings, a sorted view of them, the
 * selected recording with its loaded data, the current search and the analyzer commands. Selecting
 * a recording pushes that recording's patient into an internal patient model, and clearing the
 * selection resets that model. Every IPatientModel method is forwarded to the internal model. So
 * this class can stand in wherever a patient model is expected, and its patient data follows the
 * current selection.
 */
package ch.schiller.semaft.activity.inbox;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.semaft.settings.search.custom.AdvancedRecordingSearch;
import ch.schiller.semaft.settings.search.custom.CustomSearchSettings;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;

/**
 * Model for the inbox search activity
 */
public class InboxSearchModel implements IPatientModel {

    /**
     * Source list of the search results. Callers add and remove items here, because the SortedList
     * built on top of it is a read-only view that throws when modified.
     */
    private final ObservableList<SimpleRecording> recordings = FXCollections.observableArrayList();
    private final SortedList<SimpleRecording> sortedRecordings = new SortedList<>(recordings);
    /**
     * Sort order for sortedRecordings. While it holds null, the sorted view keeps the order of
     * recordings as it is.
     */
    private final ObjectProperty<Comparator<SimpleRecording>> recordingComparator = new SimpleObjectProperty<>();
    private final ObjectProperty<SimpleRecording> selectedRecording = new SimpleObjectProperty<>();
    private final ObjectProperty<Recording> recording = new SimpleObjectProperty<>();
    private final ObjectProperty<RecordingData> recordingData = new SimpleObjectProperty<>();
    /**
     * Starts from the inbox search stored in the custom search settings when the model is
     * constructed. reset reads that setting again, so later changes to the setting are picked up
     * only at that point.
     */
    private final ObjectProperty<AdvancedRecordingSearch> search = new SimpleObjectProperty<>(CustomSearchSettings.INBOX_SEARCH.get());
    /**
     * Collections.emptyList() is immutable, so callers must set a new list rather than add to the
     * current value.
     */
    private final ObjectProperty<List<String>> analyzerCommands = new SimpleObjectProperty<>(Collections.emptyList());
    /**
     * Receives every forwarded IPatientModel call. It is created in the constructor and owned by
     * this instance.
     */
    private final IPatientModel patientModel;


    public InboxSearchModel() {
        patientModel = new PatientModel();
        // Runs on every selection change. A null selection clears the patient fields. Otherwise
        // the visit's patient fills a new Patient, which then fills the model. The chain
        // getVisit().getPatient() needs both values to be non-null, or the listener throws a
        // NullPointerException.
        selectedRecording.addListener((observable, oldRecording, newRecording) -> {
            if (newRecording == null) {
                patientModel.reset();
            } else {
                patientModel.fillModelWithPatientData(newRecording.getVisit().getPatient().fillPatientWithData(new Patient()));
            }
        });

        // The binding makes recordingComparator the only way to change the sort order, because
        // setting the SortedList's comparator directly throws while the property is bound.
        // Replacing the comparator re-sorts the view at once.
        this.sortedRecordings.comparatorProperty().bind(recordingComparator);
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

    public ObjectProperty<SimpleRecording> selectedRecordingProperty() {
        return selectedRecording;
    }

    public ObjectProperty<Recording> recordingProperty() {
        return recording;
    }

    public ObjectProperty<RecordingData> recordingDataProperty() {
        return recordingData;
    }

    public ObjectProperty<AdvancedRecordingSearch> searchProperty() {
        return search;
    }

    public ObjectProperty<List<String>> analyzerCommandsProperty() {
        return analyzerCommands;
    }

    /**
     * Clears the results and restores search and analyzer commands to their defaults.
     * selectedRecording, recording, recordingData and the patient fields are left as they are. The
     * patient fields are reset only when the selection becomes null.
     */
    @Override
    public void reset() {
        recordings.clear();
        search.set(CustomSearchSettings.INBOX_SEARCH.get());
        analyzerCommands.set(Collections.emptyList());
    }

    /**
     * From here on, each IPatientModel method forwards to patientModel. The returned properties
     * are therefore the same instances that the selection listener fills.
     */
    @Override
    public StringProperty alternatePatientIdProperty() {
        return this.patientModel.alternatePatientIdProperty();
    }

    @Override
    public StringProperty initialsProperty() {
        return this.patientModel.initialsProperty();
    }

    @Override
    public StringProperty patientUUIDProperty() {
        return this.patientModel.patientUUIDProperty();
    }

    @Override
    public StringProperty patientIdProperty() {
        return this.patientModel.patientIdProperty();
    }

    @Override
    public ObjectProperty<LocalDate> dateOfBirthProperty() {
        return this.patientModel.dateOfBirthProperty();
    }

    @Override
    public ObjectProperty<EEthnicity> ethnicityProperty() {
        return this.patientModel.ethnicityProperty();
    }

    @Override
    public StringProperty firstnameProperty() {
        return this.patientModel.firstnameProperty();
    }

    @Override
    public ObjectProperty<EGender> genderProperty() {
        return this.patientModel.genderProperty();
    }

    @Override
    public ObjectProperty<Integer> patientHeightProperty() {
        return this.patientModel.patientHeightProperty();
    }

    @Override
    public StringProperty lastnameProperty() {
        return this.patientModel.lastnameProperty();
    }

    @Override
    public ObjectProperty<EPacemaker> patientPacemakerProperty() {
        return this.patientModel.patientPacemakerProperty();
    }

    @Override
    public ObjectProperty<Integer> patientWeightProperty() {
        return this.patientModel.patientWeightProperty();
    }

    @Override
    public ObjectBinding<Float> patientBMIBinding() {
        return this.patientModel.patientBMIBinding();
    }

    @Override
    public IntegerProperty patientDatasourceProperty() {
        return this.patientModel.patientDatasourceProperty();
    }

    @Override
    public StringProperty accountNumberProperty() {
        return this.patientModel.accountNumberProperty();
    }

    @Override
    public StringProperty anamneseProperty() {
        return this.patientModel.anamneseProperty();
    }

    @Override
    public StringProperty maidenNameProperty() {
        return this.patientModel.maidenNameProperty();
    }

    @Override
    public StringProperty socialSecurityNumberProperty() {
        return this.patientModel.socialSecurityNumberProperty();
    }

    /**
     * A direct call overwrites the patient fields set by the selection listener, and they stay
     * that way until the selection changes again.
     */
    @Override
    public void fillModelWithPatientData(Patient patient) {
        this.patientModel.fillModelWithPatientData(patient);
    }

    @Override
    public Patient fillPatientDataWithModel(Patient patient) {
        return this.patientModel.fillPatientDataWithModel(patient);
    }

    @Override
    public BooleanExpression dirtyBinding() {
        return this.patientModel.dirtyBinding();
    }

    @Override
    public boolean isDirty(Property<?> property) {
        return this.patientModel.isDirty(property);
    }

    @Override
    public void revertChanges() {
        this.patientModel.revertChanges();
    }
}
