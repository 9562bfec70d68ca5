/*
 * Backs the screen for creating a new work item by combining one workitem, one patient and one
 * visit sub-model behind a single object that implements all three model interfaces. Every
 * interface method forwards to the matching sub-model, so callers bind to the sub-models' own
 * property objects. Two observable lists hold search results and the visits of the chosen patient.
 * Two selection properties feed the sub-models: picking a patient or visit copies its data into
 * the patient or visit sub-model, and clearing the selection resets that sub-model. Dirty state,
 * revert and reset combine all three sub-models.
 */
package ch.schiller.semaft.activity.worklist.manager.newworkitem;

import ch.schiller.ecg.pdms.model.ECommInterface;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemPriority;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.recording.model.IWorkitemModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.recording.model.VisitModel;
import ch.schiller.recording.model.WorkitemModel;

import java.time.LocalDate;
import java.time.ZonedDateTime;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class NewWorkitemModel implements IWorkitemModel, IPatientModel, IVisitModel {

	/**
	 * Created once per instance and never replaced, so property objects handed out by the
	 * accessors below stay valid for the life of this model.
	 */
	private final IWorkitemModel workitemModel = new WorkitemModel();
	private final IPatientModel patientModel = new PatientModel();
	private final IVisitModel visitModel = new VisitModel();

	/**
	 * Patient search results; the view fills this list and binds a table's items to it in both
	 * directions.
	 */
	private final ObservableList<SimplePatient> patients = FXCollections.observableArrayList();
	/**
	 * Visits of the selected patient; the view clears it on each patient change and refills it
	 * after the patient loads.
	 */
	private final ObservableList<Visit> visits = FXCollections.observableArrayList();

	/**
	 * The view binds this one way to the patient table's selection, so the table drives it.
	 */
	private final ObjectProperty<SimplePatient> selectedPatient = new SimpleObjectProperty<>();
	private final ObjectProperty<Visit> selectedVisit = new SimpleObjectProperty<>();


	public NewWorkitemModel() {

		// A patient selection arrives as a SimplePatient, so its data is first copied into a fresh
		// Patient, which is then passed to the patient sub-model.
		this.selectedPatient.addListener((ov, oldv, newv) -> {
			if (newv == null) {
				this.patientModel.reset();
			} else {
				this.patientModel.fillModelWithPatientData(newv.fillPatientWithData(new Patient()));
			}
		});
		// A visit selection is already a full Visit and goes to the visit sub-model unchanged.
		this.selectedVisit.addListener((ov, oldv, newv) -> {
			if (newv == null) {
				this.visitModel.reset();
			} else {
				this.visitModel.fillModelWithVisitData(newv);
			}
		});
	}

	public ObservableList<SimplePatient> getPatients() {
		return this.patients;
	}

	public ObservableList<Visit> getVisits() {
		return this.visits;
	}

	public ObjectProperty<SimplePatient> selectedPatientProperty() {
		return this.selectedPatient;
	}

	public ObjectProperty<Visit> selectedVisitProperty() {
		return this.selectedVisit;
	}


	/**
	 * Setting the selections to null fires the listeners above, which reset the patient and visit
	 * sub-models. The explicit resets after that are still needed: a JavaFX change listener does
	 * not fire when the value was already null, and the workitem sub-model has no listener at all.
	 */
	@Override
	public void reset() {

		this.selectedPatient.set(null);
		this.selectedVisit.set(null);
		
		this.patients.clear();
		this.visits.clear();
		
		this.workitemModel.reset();
		this.patientModel.reset();
		this.visitModel.reset();
	}

	/**
	 * JavaFX or() builds a new binding on each call, so every call returns a fresh expression. It
	 * is true while any of the three sub-models is dirty, for example a clean workitem, a dirty
	 * patient and a clean visit gives true.
	 */
	@Override
	public BooleanExpression dirtyBinding() {
		return this.workitemModel.dirtyBinding().or(this.patientModel.dirtyBinding()).or(this.visitModel.dirtyBinding());
	}

	/**
	 * Asks the sub-models in order (workitem, patient, visit) and stops at the first that reports
	 * the property dirty.
	 */
	@Override
	public boolean isDirty(Property<?> property) {
		return this.workitemModel.isDirty(property) || this.patientModel.isDirty(property) || this.visitModel.isDirty(property);
	}

	/**
	 * Reverts all three sub-models; the selections and both lists are left as they are.
	 */
	@Override
	public void revertChanges() {
		this.workitemModel.revertChanges();
		this.patientModel.revertChanges();
		this.visitModel.revertChanges();
	}


	/**
	 * Workitem accessors from here down return the workitem sub-model's own property instances, so
	 * bindings made on them see its fill and reset.
	 */
	@Override
	public ObjectProperty<Long> jobIdProperty() {
		return this.workitemModel.jobIdProperty();
	}

	@Override
	public ObjectProperty<EWorkItemState> stateProperty() {
		return this.workitemModel.stateProperty();
	}

	@Override
	public ObjectProperty<ERecordingType> recordingTypeProperty() {
		return this.workitemModel.recordingTypeProperty();
	}

	@Override
	public ObjectProperty<ECommInterface> commInterfaceProperty() {
		return this.workitemModel.commInterfaceProperty();
	}

	@Override
	public ObjectProperty<EWorkItemPriority> priorityProperty() {
		return this.workitemModel.priorityProperty();
	}

	@Override
	public StringProperty acquiringDeviceIdProperty() {
		return this.workitemModel.acquiringDeviceIdProperty();
	}

	@Override
	public StringProperty deviceIdProperty() {
		return this.workitemModel.deviceIdProperty();
	}

	@Override
	public StringProperty orderIdProperty() {
		return this.workitemModel.orderIdProperty();
	}

	@Override
	public StringProperty studyIdProperty() {
		return this.workitemModel.studyIdProperty();
	}

	@Override
	public StringProperty studyDescriptionProperty() {
		return this.workitemModel.studyDescriptionProperty();
	}

	@Override
	public StringProperty medicineProperty() {
		return this.workitemModel.medicineProperty();
	}

	@Override
	public StringProperty diagnosisProperty() {
		return this.workitemModel.diagnosisProperty();
	}

	@Override
	public StringProperty indicationProperty() {
		return this.workitemModel.indicationProperty();
	}

	@Override
	public StringProperty remarkProperty() {
		return this.workitemModel.remarkProperty();
	}

	@Override
	public StringProperty orderingProviderProperty() {
		return this.workitemModel.orderingProviderProperty();
	}

	@Override
	public StringProperty orderProtocolProperty() {
		return this.workitemModel.orderProtocolProperty();
	}

	@Override
	public StringProperty genericData1Property() {
		return this.workitemModel.genericData1Property();
	}

	@Override
	public StringProperty genericData2Property() {
		return this.workitemModel.genericData2Property();
	}

	@Override
	public StringProperty genericData3Property() {
		return this.workitemModel.genericData3Property();
	}

	@Override
	public ObjectProperty<ZonedDateTime> startTimeProperty() {
		return this.workitemModel.startTimeProperty();
	}

	/**
	 * Fills only the workitem sub-model; no selection property changes.
	 */
	@Override
	public void fillModelWithWorkitemData(WorkItem workitem) {
		this.workitemModel.fillModelWithWorkitemData(workitem);
	}

	/**
	 * Returns what the workitem sub-model returns for the given WorkItem.
	 */
	@Override
	public WorkItem fillWorkitemDataWithModel(WorkItem workitem) {
		return this.workitemModel.fillWorkitemDataWithModel(workitem);
	}


	/**
	 * Patient accessors from here down come from the patient sub-model, the same object the
	 * selectedPatient listener fills and resets.
	 */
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
	public StringProperty alternatePatientIdProperty() {
		return this.patientModel.alternatePatientIdProperty();
	}

	@Override
	public StringProperty initialsProperty() {
		return this.patientModel.initialsProperty();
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

	/**
	 * A derived value owned by the patient sub-model; it is exposed as a binding, not as a
	 * settable property.
	 */
	@Override
	public ObjectBinding<Float> patientBMIBinding() {
		return this.patientModel.patientBMIBinding();
	}

	/**
	 * Fills the patient sub-model directly and leaves selectedPatient unchanged. The inserter uses
	 * this to show stored data without changing the selection.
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
	 * Visit accessors from here down come from the visit sub-model, which the selectedVisit
	 * listener fills and resets.
	 */
	@Override
	public StringProperty visitUUIDProperty() {
		return this.visitModel.visitUUIDProperty();
	}

	@Override
	public StringProperty visitIdProperty() {
		return this.visitModel.visitIdProperty();
	}

	@Override
	public StringProperty attendingPhysicianProperty() {
		return this.visitModel.attendingPhysicianProperty();
	}

	@Override
	public StringProperty attendingInstituteProperty() {
		return this.visitModel.attendingInstituteProperty();
	}

	@Override
	public StringProperty attendingDepartmentProperty() {
		return this.visitModel.attendingDepartmentProperty();
	}

	@Override
	public StringProperty locationProperty() {
		return this.visitModel.locationProperty();
	}

	@Override
	public StringProperty referringPhysicianProperty() {
		return this.visitModel.referringPhysicianProperty();
	}

	@Override
	public StringProperty referringInstituteProperty() {
		return this.visitModel.referringInstituteProperty();
	}

	@Override
	public StringProperty referringDepartmentProperty() {
		return this.visitModel.referringDepartmentProperty();
	}

	@Override
	public ObjectProperty<ZonedDateTime> visitStartTimeProperty() {
		return this.visitModel.visitStartTimeProperty();
	}

	@Override
	public IntegerProperty visitDatasourceProperty() {
		return this.visitModel.visitDatasourceProperty();
	}

	/**
	 * Like fillModelWithPatientData, this bypasses selectedVisit and leaves it unchanged.
	 */
	@Override
	public void fillModelWithVisitData(Visit visit) {
		this.visitModel.fillModelWithVisitData(visit);
	}

	@Override
	public Visit fillVisitDataWithModel(Visit visit) {
		return this.visitModel.fillVisitDataWithModel(visit);
	}

}
