/*
 * Holds the state of the worklist recorder workflow: the fetched work items, the selected work
 * item, the chosen search key, the exercise type, a command list and spirometry pre-data. All
 * patient properties are delegated to an inner PatientModel. A listener on the selected work item
 * copies that item's visit patient into the inner model, or resets it, so the patient fields
 * follow the selection. reset clears the worklist state and leaves the selection, spirometry data
 * and patient fields as they are.
 */
package ch.schiller.semaft.activity.worklist.recorder;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.semaft.settings.search.GeneralSearchSettings;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.time.LocalDate;
import java.util.List;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class WorklistRecorderModel implements IPatientModel, WorkflowDataModel {

	private final ObjectProperty<SpirometryData> spirometryPreData = new SimpleObjectProperty<>();
	private final ObservableList<WorkItem> workitems = FXCollections.observableArrayList();
	private final ObjectProperty<WorkItem> selectedWorkitem = new SimpleObjectProperty<>();
	private final StringProperty selectedSearch = new SimpleStringProperty();
	private final ObjectProperty<EExerciseType> exerciseType = new SimpleObjectProperty<>();
	private final ObjectProperty<List<String>> commands = new SimpleObjectProperty<>();
	/**
	 * Every patient property getter returns this inner model's property, so bindings made through
	 * this class attach to the inner model.
	 */
	private final IPatientModel patientModel;

	public WorklistRecorderModel() {
		patientModel = new PatientModel();

		// A null work item, or one without a visit, clears the patient fields. The listener runs
		// only on change, so setting the same item again does not refill them.
		ChangeListener<WorkItem> listener = (observable, oldWorkitem, newWorkitem) -> {
			if (newWorkitem != null && newWorkitem.getVisit() != null) {
				fillModelWithPatientData(newWorkitem.getVisit().getPatient());
			} else {
				patientModel.reset();
			}
		};

		// Registered after patientModel is created, because the listener uses it.
		this.selectedWorkitem.addListener(listener);
	}

	public ObservableList<WorkItem> getWorkitems() {
		return workitems;
	}

	public ObjectProperty<WorkItem> selectedWorkitemProperty() {
		return selectedWorkitem;
	}

	public StringProperty selectedSearchProperty() {
		return selectedSearch;
	}

	public ObjectProperty<SpirometryData> spirometryPreDataProperty() {
		return this.spirometryPreData;
	}

	public ObjectProperty<EExerciseType> exerciseTypeProperty() {
		return exerciseType;
	}

	public ObjectProperty<List<String>> commandsProperty() {
		return commands;
	}

	@Override
	public void reset() {
		workitems.clear();
		// The default search key is read from the settings on each reset, so a changed setting
		// takes effect on the next reset.
		selectedSearch.set(GeneralSearchSettings.DEFAULT_WORKLIST_SEARCH.get().getKey());
		exerciseType.set(null);
		commands.set(null);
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
	 * The selection listener also calls this method, so a direct call and a selection change
	 * overwrite the same patient fields.
	 */
	@Override
	public void fillModelWithPatientData(Patient patient) {
		this.patientModel.fillModelWithPatientData(patient);
	}

	@Override
	public Patient fillPatientDataWithModel(Patient patient) {
		return this.patientModel.fillPatientDataWithModel(patient);
	}

	/**
	 * Dirty tracking and revertChanges cover only the delegated patient properties, not the
	 * worklist state held here.
	 */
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

	/**
	 * This property and initialsProperty both throw, so callers must not ask this model for them.
	 */
	@Override
	public StringProperty alternatePatientIdProperty() {
		throw new UnsupportedOperationException();
	}

	@Override
	public StringProperty initialsProperty() {
		throw new UnsupportedOperationException();
	}
}
