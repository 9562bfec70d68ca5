/*
 * Holds the state shared by the rescue search activity: the found recordings, a sorted view of
 * them, the sort order, the selected recording and search, and the patient fields of the
 * selection. The sorted view follows the comparator property through a binding made in the
 * constructor. A selection listener copies the selected recording's patient into the embedded
 * patient model, whose properties the delegate getters expose. reset empties the result list and
 * restores the default search key.
 */
package ch.schiller.semaft.activity.rescuesearch;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.semaft.settings.search.ERescueActivitySearchs;
import ch.schiller.semaft.settings.search.GeneralSearchSettings;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.time.LocalDate;
import java.util.Comparator;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;

public class RescueSearchModel implements WorkflowDataModel {

	/**
	 * Source list of results. The SortedList below is a read-only view of it, so additions and
	 * removals go here and then show up in the sorted view.
	 */
	private final ObservableList<SimpleRecording>                   recordings               = FXCollections.observableArrayList();
	private final SortedList<SimpleRecording>                       sortedRecordings         = new SortedList<>(recordings);
	/**
	 * Starts as null, and a SortedList with a null comparator keeps the source order.
	 */
	private final ObjectProperty<Comparator<SimpleRecording>>       recordingComparator      = new SimpleObjectProperty<>();
	private final ObjectProperty<SimpleRecording>                   selectedRecording        = new SimpleObjectProperty<>();
	private final StringProperty                                    selectedSearch           = new SimpleStringProperty();
	private final ObjectProperty<Recording>                         recording                = new SimpleObjectProperty(); // NOSONAR
	private final ObjectProperty<RecordingData>                     recordingData            = new SimpleObjectProperty(); // NOSONAR
	private final IPatientModel                                     patientModel             = new PatientModel();

	public RescueSearchModel() {
		// A null selection clears the patient fields. Otherwise the visit's patient is copied into
		// a fresh Patient and loaded into patientModel, so the delegate properties show the
		// selected recording's patient.
		selectedRecording.addListener((observable, oldRecording, newRecording) -> {
			if (newRecording == null) {
				patientModel.reset();
				return;
			}
			patientModel.fillModelWithPatientData(newRecording.getVisit().getPatient()
															  .fillPatientWithData(new Patient()));
		});

		// Once bound, the sorted list's comparator can only change through recordingComparator,
		// and each change re-sorts the view.
		sortedRecordings.comparatorProperty().bind(recordingComparator);
	}

	public ObservableList<SimpleRecording> getRecordings() { return recordings; }

	public SortedList<SimpleRecording> getSortedRecordings() { return sortedRecordings; }

	public ObjectProperty<Comparator<SimpleRecording>> recordingComparatorProperty() { return recordingComparator; }

	public ObjectProperty<SimpleRecording> selectedRecordingProperty() { return selectedRecording; }

	public StringProperty selectedSearchProperty() { return selectedSearch; }

	public ObjectProperty<Recording> recordingProperty() { return recording; }

	public ObjectProperty<RecordingData> recordingDataProperty() { return recordingData; }

	@Override
	public void reset() {
		recordings.clear();
		// The default key is read from the setting at call time, so a changed setting takes effect
		// at the next reset. The selected recording is left as it is.
		selectedSearch.set(GeneralSearchSettings.DEFAULT_RESCUE_SEARCH.get().getKey());
	}

	//<editor-fold defaultstate="collapsed" desc="delegate methods">
	public StringProperty patientIdProperty() {
		// These return patientModel's own properties, so anything bound to them sees the updates
		// made by the selection listener.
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
	//</editor-fold>

}
