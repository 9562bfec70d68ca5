/*
 * Holds the worklist manager's state: the observable workitem list, the selected workitem and the
 * selected search key, plus patient fields taken from the selection. Patient properties, dirty
 * tracking and revert are forwarded to an inner PatientModel, which lets the activity pass this
 * model to the patient info node as an IPatientModel. A listener set up in the constructor keeps
 * the patient fields in step with the selection.
 */
package ch.schiller.semaft.activity.worklist.manager;

import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.semaft.settings.search.GeneralSearchSettings;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.time.LocalDate;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Activity Model for the WorklistManagerActivity.
 * It contains the worklist, the selected workitem, and the selected search string.
 */
public final class WorklistManagerModel implements IPatientModel, WorkflowDataModel
{
	/**
	 * Final and shared with the cancel and finish actions, which remove entries from this very
	 * list.
	 */
	private final ObservableList<WorkItem> workitems = FXCollections.observableArrayList();
	private final ObjectProperty<WorkItem> selectedWorkitem = new SimpleObjectProperty<>();
	private final StringProperty selectedSearch = new SimpleStringProperty();
	private final IPatientModel patientModel = new PatientModel();

	public WorklistManagerModel()
	{
		// A workitem with a visit copies that visit's patient into the inner model; null or a
		// workitem without a visit resets it. JavaFX change listeners fire only when the new value
		// is not equal to the old, so re-selecting an equal workitem does not refill.
		selectedWorkitem.addListener((observable, oldWorkitem, newWorkitem) -> {
			if (newWorkitem != null && newWorkitem.getVisit() != null)
			{
				fillModelWithPatientData(newWorkitem.getVisit().getPatient());
			}
			else
			{
				patientModel.reset();
			}
		});
	}

	public ObservableList<WorkItem> getWorkitems()
	{
		return workitems;
	}

	public ObjectProperty<WorkItem> selectedWorkitemProperty()
	{
		return selectedWorkitem;
	}

	public StringProperty selectedSearchProperty()
	{
		return selectedSearch;
	}

	@Override
	public StringProperty patientUUIDProperty()
	{
		return patientModel.patientUUIDProperty();
	}

	@Override
	public StringProperty patientIdProperty()
	{
		return patientModel.patientIdProperty();
	}

	@Override
	public StringProperty alternatePatientIdProperty()
	{
		// Not supported here; calling this or initialsProperty throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public ObjectProperty<LocalDate> dateOfBirthProperty()
	{
		return patientModel.dateOfBirthProperty();
	}

	@Override
	public ObjectProperty<EEthnicity> ethnicityProperty()
	{
		return patientModel.ethnicityProperty();
	}

	@Override
	public StringProperty firstnameProperty()
	{
		return patientModel.firstnameProperty();
	}

	@Override
	public ObjectProperty<EGender> genderProperty()
	{
		return patientModel.genderProperty();
	}

	@Override
	public ObjectProperty<Integer> patientHeightProperty()
	{
		return patientModel.patientHeightProperty();
	}

	@Override
	public StringProperty lastnameProperty()
	{
		return patientModel.lastnameProperty();
	}

	@Override
	public ObjectProperty<EPacemaker> patientPacemakerProperty()
	{
		return patientModel.patientPacemakerProperty();
	}

	@Override
	public ObjectProperty<Integer> patientWeightProperty()
	{
		return patientModel.patientWeightProperty();
	}

	@Override
	public ObjectBinding<Float> patientBMIBinding()
	{
		return patientModel.patientBMIBinding();
	}

	@Override
	public IntegerProperty patientDatasourceProperty()
	{
		return patientModel.patientDatasourceProperty();
	}

	@Override
	public StringProperty accountNumberProperty()
	{
		return patientModel.accountNumberProperty();
	}

	@Override
	public StringProperty anamneseProperty()
	{
		return patientModel.anamneseProperty();
	}

	@Override
	public StringProperty maidenNameProperty()
	{
		return patientModel.maidenNameProperty();
	}

	@Override
	public StringProperty socialSecurityNumberProperty()
	{
		return patientModel.socialSecurityNumberProperty();
	}

	@Override
	public StringProperty initialsProperty()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void reset()
	{
		// Clears the list and sets the search to the key of the default worklist search setting;
		// the selected workitem and patient fields are left as they are.
		workitems.clear();
		selectedSearch.set(GeneralSearchSettings.DEFAULT_WORKLIST_SEARCH.get().getKey());
	}

	@Override
	public void fillModelWithPatientData(Patient patient)
	{
		patientModel.fillModelWithPatientData(patient);
	}

	@Override
	public Patient fillPatientDataWithModel(Patient patient)
	{
		return patientModel.fillPatientDataWithModel(patient);
	}

	@Override
	public BooleanExpression dirtyBinding()
	{
		// Dirty state, isDirty and revertChanges come from the inner patient model, so they cover
		// the patient fields only, not the list or search string.
		return patientModel.dirtyBinding();
	}

	@Override
	public boolean isDirty(Property<? extends Object> property)
	{
		return patientModel.isDirty(property);
	}

	@Override
	public void revertChanges()
	{
		patientModel.revertChanges();
		
	}
}
