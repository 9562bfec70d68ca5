/*
 * Holds the state of a patient search screen. This covers the found patients and their recordings,
 * the current patient and recording selections, the loaded patient, recording and recording data,
 * and recorder and analyzer command lists. The patient detail properties required by IPatientModel
 * are forwarded to an inner PatientModel, so editing, dirty tracking and reverting happen there.
 * Two listeners set up in the constructor keep derived state consistent. A new patient selection
 * clears the loaded patient, and the single selected recording follows the multi-selection list.
 * reset returns every field to its construction-time default.
 */
package ch.schiller.semaft.activity.patient.searchpatient;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.PatientModel;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class PatientSearchModel implements IPatientModel {

	/**
	 * Search results. The view and search code fill and clear this list; this class only clears it
	 * in reset.
	 */
	private final ObservableList<SimplePatient> patients = FXCollections.observableArrayList();
	private final ObservableList<SimpleRecording> recordings = FXCollections.observableArrayList();
	/**
	 * Lightweight selection entry. Changing it discards the full Patient held in patient, so the
	 * full record must be loaded again after each selection change.
	 */
	private final ObjectProperty<SimplePatient> selectedPatient = new SimpleObjectProperty<>(null);
	private final ObjectProperty<Patient> patient = new SimpleObjectProperty<>(null);
	private final ObjectProperty<Visit> predefinedVisit = new SimpleObjectProperty<Visit>(null);
	private final ObjectProperty<SimpleRecording> selectedRecording = new SimpleObjectProperty<>(null);
	/**
	 * Multi-selection of recordings. selectedRecording is derived from this list and is not set on
	 * its own.
	 */
	private final ObservableList<SimpleRecording> selectedRecordings = FXCollections.observableArrayList();
	private final ObjectProperty<Recording> recording = new SimpleObjectProperty<>(null);
	private final ObjectProperty<RecordingData> recordingData = new SimpleObjectProperty<>(null);
	/**
	 * Starts at ERecordingType.Unknown rather than null, and reset restores Unknown.
	 */
	private final ObjectProperty<ERecordingType> allowedRecordingType = new SimpleObjectProperty<ERecordingType>(ERecordingType.Unknown);
	private final ObjectProperty<EExerciseType> exerciseType = new SimpleObjectProperty<>();
	/**
	 * recorderCommands starts as null, while analyzerCommands starts as an empty list. reset
	 * restores the same difference, so readers of recorderCommands must handle null.
	 */
	private final ObjectProperty<List<String>> recorderCommands = new SimpleObjectProperty<>();
	private final ObjectProperty<List<String>> analyzerCommands = new SimpleObjectProperty<>(Collections.emptyList());
	/**
	 * Inner model that owns every patient detail property this class exposes through
	 * IPatientModel.
	 */
	private final IPatientModel patientModel;

	public PatientSearchModel() {
		patientModel = new PatientModel();
		// The listener fires only when the selected value changes. The loaded Patient is then set
		// to null, so it never belongs to a previously selected patient.
		selectedPatient.addListener((obs, oldValue, newValue) -> patient.set(null));
		// Any change to the list recomputes the single selection. Example: one selected item makes
		// it selectedRecording. Two items, or a cleared list, set selectedRecording to null.
		selectedRecordings.addListener((InvalidationListener) observable -> {
			if(selectedRecordings.size() == 1) {
				selectedRecording.set(selectedRecordings.get(0));
			}else {
				selectedRecording.set(null);
			}
		});
	}

	public ObservableList<SimplePatient> getPatients() {
		return patients;
	}

	public ObservableList<SimpleRecording> getRecordings() {
		return recordings;
	}

	public ObjectProperty<SimplePatient> selectedPatientProperty() {
		return selectedPatient;
	}

	public ObjectProperty<Patient> patientProperty() {
		return patient;
	}

	public ObjectProperty<Visit> predefinedVisitProperty() {
		return predefinedVisit;
	}

	/**
	 * Exposed read-only because the value is derived from selectedRecordings. A value set any
	 * other way would be overwritten on the next change of that list.
	 */
	public ReadOnlyObjectProperty<SimpleRecording> selectedRecordingProperty() {
		return selectedRecording;
	}

	public ObservableList<SimpleRecording> getSelectedRecordings() {
		return selectedRecordings;
	}

	public ObjectProperty<Recording> recordingProperty() {
		return recording;
	}

	public ObjectProperty<RecordingData> recordingDataProperty() {
		return recordingData;
	}

	public IPatientModel getPatientModel() {
		return patientModel;
	}

	public ObjectProperty<EExerciseType> exerciseTypeProperty() {
		return exerciseType;
	}

	public ObjectProperty<List<String>> recorderCommandsProperty() {
		return recorderCommands;
	}

	public ObjectProperty<List<String>> analyzerCommandsProperty() {
		return analyzerCommands;
	}

	@Override
	public void reset() {
		// Clearing selectedPatient already clears patient through the listener, so the next line
		// is a no-op in that case. Clearing selectedRecordings below likewise resets
		// selectedRecording through its listener.
		selectedPatient.set(null);
		patient.set(null);
		predefinedVisit.set(null);
		selectedRecording.set(null);
		selectedRecordings.clear();
		recording.set(null);
		recordingData.set(null);
		allowedRecordingType.set(ERecordingType.Unknown);
		patients.clear();
		recordings.clear();
		exerciseType.set(null);
		recorderCommands.set(null);
		// Patient detail fields held by patientModel are cleared by this reset as well.
		patientModel.reset();
		analyzerCommands.set(Collections.emptyList());
	}

	@Override
	public StringProperty patientUUIDProperty() {
		return patientModel.patientUUIDProperty();
	}

	@Override
	public StringProperty patientIdProperty() {
		return patientModel.patientIdProperty();
	}

	@Override
	public ObjectProperty<LocalDate> dateOfBirthProperty() {
		return patientModel.dateOfBirthProperty();
	}

	@Override
	public ObjectProperty<EEthnicity> ethnicityProperty() {
		return patientModel.ethnicityProperty();
	}

	@Override
	public StringProperty firstnameProperty() {
		return patientModel.firstnameProperty();
	}

	@Override
	public StringProperty initialsProperty() {
		// Initials are not supported by this model. Any caller reaching this through IPatientModel
		// gets an UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public ObjectProperty<EGender> genderProperty() {
		return patientModel.genderProperty();
	}

	@Override
	public ObjectProperty<Integer> patientHeightProperty() {
		return patientModel.patientHeightProperty();
	}

	@Override
	public StringProperty lastnameProperty() {
		return patientModel.lastnameProperty();
	}

	@Override
	public ObjectProperty<EPacemaker> patientPacemakerProperty() {
		return patientModel.patientPacemakerProperty();
	}

	@Override
	public ObjectProperty<Integer> patientWeightProperty() {
		return patientModel.patientWeightProperty();
	}

	@Override
	public ObjectBinding<Float> patientBMIBinding() {
		return patientModel.patientBMIBinding();
	}

	@Override
	public IntegerProperty patientDatasourceProperty() {
		return patientModel.patientDatasourceProperty();
	}

	@Override
	public StringProperty accountNumberProperty() {
		return patientModel.accountNumberProperty();
	}

	@Override
	public StringProperty alternatePatientIdProperty() {		
		// Not supported here, like initials. Calling it throws UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public StringProperty anamneseProperty() {
		return patientModel.anamneseProperty();
	}

	@Override
	public StringProperty maidenNameProperty() {
		return patientModel.maidenNameProperty();
	}

	@Override
	public StringProperty socialSecurityNumberProperty() {
		return patientModel.socialSecurityNumberProperty();
	}

	public ObjectProperty<ERecordingType> allowedRecordingTypeProperty() {
		return allowedRecordingType;
	}

	@Override
	public void fillModelWithPatientData(Patient patient) {
		patientModel.fillModelWithPatientData(patient);
	}

	@Override
	public Patient fillPatientDataWithModel(Patient patient) {
		return patientModel.fillPatientDataWithModel(patient);
	}

	@Override
	public BooleanExpression dirtyBinding() {
		return patientModel.dirtyBinding();
	}

	@Override
	public boolean isDirty(Property<?> property) {
		return patientModel.isDirty(property);
	}

	@Override
	public void revertChanges() {
		// Reverts only the inner patient details. Selections and loaded data stay as they are.
		patientModel.revertChanges();
	}

}
