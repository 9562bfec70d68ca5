/*
 * Presents a single model for viewing and editing a recording's PDF data by composing four
 * component models and forwarding every supported accessor to one of them. Patient, visit,
 * recording, file and interpretation data all go to the PDF component, while the
 * related-recordings, changed-recordings and preload accessors go to their own components. Each
 * forwarded accessor returns the component's own property or list, so reads, writes and listeners
 * act directly on that component's state. The constructor binds the edit and revalidate flags to
 * user privileges, and reset cascades to all four components, while dirty tracking and revert
 * involve only the PDF component.
 */
package ch.schiller.semaft.recording.analyze.pdf;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EAdditionalDisease;
import ch.schiller.ecg.pdms.model.ECardioVascularDisease;
import ch.schiller.ecg.pdms.model.EConsciousness;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESmokingStatus;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.RecordingLock;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.model.ChangedRecordingsModel;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPdfModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.recording.model.PdfModel;
import ch.schiller.recording.model.PreloadRecordingModel;
import ch.schiller.recording.model.RelatedRecordingsModel;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.usermanagement.model.EPrivilege;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

/**
 * One instance can be passed wherever any of the four interfaces is expected, and its only state
 * is the four final component fields. A caller that binds to a returned property is bound to the
 * component itself, not to a copy held here.
 */
public final class SemaPdfModel implements IPdfModel, IRelatedRecordingsModel, IChangedRecordingsModel, IPreloadRecordingModel {

	/* Related Models */
	private final IPdfModel pdfModel = new PdfModel();
	/**
	 * Used only by getRelatedRecordings and by the reset cascade.
	 */
	private final IRelatedRecordingsModel relatedRecordingsModel = new RelatedRecordingsModel();
	/**
	 * Backs both getChangedRecordings and getChangedPatients, and is otherwise touched only by
	 * reset.
	 */
	private final IChangedRecordingsModel changedRecordingsModel = new ChangedRecordingsModel();
	/**
	 * Backs the two preload properties and is otherwise touched only by reset.
	 */
	private final IPreloadRecordingModel preloadRecordingModel = new PreloadRecordingModel();
	
	/* Constructor */
	public SemaPdfModel() {
		// The privilege service is looked up at construction, so it must already be registered
		// before an instance is created. The flag then follows the EditRecording privilege
		// observable. Because the property is bound, a later direct set on it throws in JavaFX; it
		// must be unbound first.
		editRecordingEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.EditRecording));
		// Binds the revalidate flag to the RevalidateInterpretation privilege in the same way,
		// with the same restriction on setting it directly.
		revalidateRecordingEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.RevalidateInterpretation));
	}

	/* Patient data, delegated to the PDF model */
	@Override
	public StringProperty patientUUIDProperty() {
		// Like the other patient accessors, this returns the PDF component's property itself, so
		// edits made through it are the edits that the component's dirty tracking sees.
		return pdfModel.patientUUIDProperty();
	}
	@Override
	public StringProperty patientIdProperty() {
		return pdfModel.patientIdProperty();
	}
	@Override
	public ObjectProperty<LocalDate> dateOfBirthProperty() {
		return pdfModel.dateOfBirthProperty();
	}
	@Override
	public ObjectProperty<EEthnicity> ethnicityProperty() {
		return pdfModel.ethnicityProperty();
	}
	@Override
	public StringProperty firstnameProperty() {
		return pdfModel.firstnameProperty();
	}
	@Override
	public ObjectProperty<EGender> genderProperty() {
		return pdfModel.genderProperty();
	}
	@Override
	public ObjectProperty<Integer> patientHeightProperty() {
		return pdfModel.patientHeightProperty();
	}
	@Override
	public StringProperty lastnameProperty() {
		return pdfModel.lastnameProperty();
	}
	@Override
	public ObjectProperty<EPacemaker> patientPacemakerProperty() {
		return pdfModel.patientPacemakerProperty();
	}
	@Override
	public ObjectProperty<Integer> patientWeightProperty() {
		return pdfModel.patientWeightProperty();
	}
	@Override
	public ObjectBinding<Float> patientBMIBinding() {
		// The value comes entirely from the PDF component; nothing here combines the height and
		// weight properties.
		return pdfModel.patientBMIBinding();
	}
	@Override
	public void fillModelWithPatientData(Patient patient) {
		// Only the PDF component is filled. The related, changed and preload components keep
		// whatever they held before.
		pdfModel.fillModelWithPatientData(patient);
	}
	@Override
	public Patient fillPatientDataWithModel(Patient patient) {
		// Returns whatever the PDF component returns for the given patient. This class adds no
		// copying or checks of its own.
		return pdfModel.fillPatientDataWithModel(patient);
	}
	@Override
	public IntegerProperty patientDatasourceProperty() {
		return pdfModel.patientDatasourceProperty();
	}
	@Override
	public StringProperty accountNumberProperty() {
		return pdfModel.accountNumberProperty();
	}
	@Override
	public StringProperty anamneseProperty() {
		return pdfModel.anamneseProperty();
	}
	@Override
	public StringProperty maidenNameProperty() {
		return pdfModel.maidenNameProperty();
	}
	@Override
	public StringProperty socialSecurityNumberProperty() {
		return pdfModel.socialSecurityNumberProperty();
	}

	/* Model state, reset covers all related models */
	@Override
	public void reset() {
		// Reset is the only operation here that reaches all four components. The PDF component is
		// reset first, then the changed, related and preload components, each one independently of
		// the others.
		pdfModel.reset();
		changedRecordingsModel.reset();
		relatedRecordingsModel.reset();
		preloadRecordingModel.reset();
	}
	@Override
	public BooleanExpression dirtyBinding() {
		// Reflects only the PDF component's properties. Changes to the related, changed or preload
		// lists never make this binding report dirty.
		return pdfModel.dirtyBinding();
	}
	@Override
	public boolean isDirty(Property<?> property) {
		return pdfModel.isDirty(property);
	}
	@Override
	public void revertChanges() {
		// Unlike reset, this reverts only the PDF component and leaves the three list and preload
		// components untouched.
		pdfModel.revertChanges();
	}

	/* Not supported by this model */
	public StringProperty alternatePatientIdProperty() {
		// These accessors carry no @Override, and each one throws on every call. Callers that show
		// trial or study-site fields must not request them from this model.
		throw new UnsupportedOperationException();
	}
	public StringProperty initialsProperty() {
		throw new UnsupportedOperationException();
	}
	public StringProperty trialIdProperty() {
		throw new UnsupportedOperationException();
	}
	public StringProperty trialOIDProperty() {
		throw new UnsupportedOperationException();
	}
	public StringProperty studySiteOIDProperty() {
		throw new UnsupportedOperationException();
	}

	/* Visit data, delegated to the PDF model */
	@Override
	public StringProperty visitUUIDProperty() {
		// Visit accessors follow the same pattern as the patient ones and return the PDF
		// component's properties unchanged.
		return pdfModel.visitUUIDProperty();
	}
	@Override
	public StringProperty visitIdProperty() {
		return pdfModel.visitIdProperty();
	}
	@Override
	public StringProperty attendingPhysicianProperty() {
		return pdfModel.attendingPhysicianProperty();
	}
	@Override
	public StringProperty attendingInstituteProperty() {
		return pdfModel.attendingInstituteProperty();
	}
	@Override
	public StringProperty attendingDepartmentProperty() {
		return pdfModel.attendingDepartmentProperty();
	}
	@Override
	public StringProperty locationProperty() {
		return pdfModel.locationProperty();
	}
	@Override
	public StringProperty referringPhysicianProperty() {
		return pdfModel.referringPhysicianProperty();
	}
	@Override
	public StringProperty referringInstituteProperty() {
		return pdfModel.referringInstituteProperty();
	}
	@Override
	public StringProperty referringDepartmentProperty() {
		return pdfModel.referringDepartmentProperty();
	}
	@Override
	public ObjectProperty<ZonedDateTime> visitStartTimeProperty() {
		return pdfModel.visitStartTimeProperty();
	}
	@Override
	public IntegerProperty visitDatasourceProperty() {
		return pdfModel.visitDatasourceProperty();
	}
	@Override
	public void fillModelWithVisitData(Visit visit) {
		// As with patient data, only the PDF component receives the visit values.
		pdfModel.fillModelWithVisitData(visit);
	}
	@Override
	public Visit fillVisitDataWithModel(Visit visit) {
		return pdfModel.fillVisitDataWithModel(visit);
	}

	/* Recording data, delegated to the PDF model */
	@Override
	public BooleanProperty editRecordingEnabledProperty() {
		// This property is bound to the EditRecording privilege in the constructor, so callers
		// should only read or observe it.
		return pdfModel.editRecordingEnabledProperty();
	}
	@Override
	public BooleanProperty revalidateRecordingEnabledProperty() {
		// Bound in the constructor to the RevalidateInterpretation privilege, so it is likewise
		// read-only in practice.
		return pdfModel.revalidateRecordingEnabledProperty();
	}
	@Override
	public StringProperty recordingUUIDProperty() {
		return pdfModel.recordingUUIDProperty();
	}
	@Override
	public StringProperty externalRecordingIdProperty() {
		return pdfModel.externalRecordingIdProperty();
	}
	@Override
	public StringProperty acquiringTechnicianProperty() {
		return pdfModel.acquiringTechnicianProperty();
	}
	@Override
	public StringProperty acquiringInstituteProperty() {
		return pdfModel.acquiringInstituteProperty();
	}
	@Override
	public StringProperty acquiringDepartmentProperty() {
		return pdfModel.acquiringDepartmentProperty();
	}
	@Override
	public StringProperty relatedDepartmentProperty() {
		return pdfModel.relatedDepartmentProperty();
	}
	@Override
	public StringProperty relatedInstituteProperty() {
		return pdfModel.relatedInstituteProperty();
	}
	@Override
	public ObjectProperty<Period> ageProperty() {
		return pdfModel.ageProperty();
	}
	@Override
	public ObjectProperty<Integer> recordingHeightProperty() {
		return pdfModel.recordingHeightProperty();
	}
	@Override
	public ObjectProperty<Integer> recordingWeightProperty() {
		return pdfModel.recordingWeightProperty();
	}
	@Override
	public ObjectBinding<Float> recordingBMIBinding() {
		return pdfModel.recordingBMIBinding();
	}
	@Override
	public ObjectProperty<EPacemaker> recordingPacemakerProperty() {
		return pdfModel.recordingPacemakerProperty();
	}
	@Override
	public StringProperty applicationIdProperty() {
		return pdfModel.applicationIdProperty();
	}
	@Override
	public StringProperty deviceIdProperty() {
		return pdfModel.deviceIdProperty();
	}
	@Override
	public StringProperty deviceModelProperty() {
		return pdfModel.deviceModelProperty();
	}
	@Override
	public StringProperty deviceVersionProperty() {
		return pdfModel.deviceVersionProperty();
	}
	@Override
	public StringProperty indicationProperty() {
		return pdfModel.indicationProperty();
	}
	@Override
	public ObjectProperty<Long> jobIdProperty() {
		return pdfModel.jobIdProperty();
	}
	@Override
	public StringProperty roomProperty() {
		return pdfModel.roomProperty();
	}

	@Override
	public ListProperty<Medication> getMedications() {
		// The returned list property belongs to the PDF component, so medications added or removed
		// through it change that component directly.
		return pdfModel.getMedications();
	}
	@Override
	public ReadOnlyBooleanProperty digitalisProperty() {
		// Exposed read-only, so its value can only be changed inside the PDF component, not
		// through this model.
		return pdfModel.digitalisProperty();
	}
	@Override
	public StringProperty recordingCommentProperty() {
		return pdfModel.recordingCommentProperty();
	}
	@Override
	public ObjectProperty<ZonedDateTime> recordingEndTimeProperty() {
		return pdfModel.recordingEndTimeProperty();
	}
	@Override
	public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
		return pdfModel.recordingStartTimeProperty();
	}
	@Override
	public StringProperty serialNrProperty() {
		return pdfModel.serialNrProperty();
	}
	@Override
	public ObjectProperty<RecordingLock> recordingLockProperty() {
		return pdfModel.recordingLockProperty();
	}
	@Override
	public BooleanProperty readStateProperty() {
		return pdfModel.readStateProperty();
	}
	@Override
	public ReadOnlyObjectProperty<ERecordingSyncState> syncStateProperty() {
		// Sync state is read-only here. Only the component itself updates it.
		return pdfModel.syncStateProperty();
	}
	@Override
	public ReadOnlyObjectProperty<ERecordingState> recordingStateProperty() {
		// Recording state is exposed read-only in the same way as the sync state.
		return pdfModel.recordingStateProperty();
	}
	@Override
	public ObjectProperty<ERecordingType> recordingTypeProperty() {
		return pdfModel.recordingTypeProperty();
	}
	@Override
	public StringProperty orderIdProperty() {
		return pdfModel.orderIdProperty();
	}
	@Override
	public StringProperty orderProtocolProperty() {
		return pdfModel.orderProtocolProperty();
	}
	@Override
	public ObjectProperty<ECardioVascularDisease> cardioVascularDiseaseProperty() {
		return pdfModel.cardioVascularDiseaseProperty();
	}
	@Override
	public ObjectProperty<EAdditionalDisease> additionalDisease1Property() {
		return pdfModel.additionalDisease1Property();
	}
	@Override
	public ObjectProperty<EAdditionalDisease> additionalDisease2Property() {
		return pdfModel.additionalDisease2Property();
	}
	@Override
	public ObjectProperty<EConsciousness> consciousnessProperty() {
		return pdfModel.consciousnessProperty();
	}
	@Override
	public ObjectProperty<ESmokingStatus> smokingStatusProperty() {
		return pdfModel.smokingStatusProperty();
	}
	@Override
	public StringProperty genericData1Property() {
		return pdfModel.genericData1Property();
	}
	@Override
	public StringProperty genericData2Property() {
		return pdfModel.genericData2Property();
	}
	@Override
	public StringProperty genericData3Property() {
		return pdfModel.genericData3Property();
	}
	@Override
	public BooleanProperty emergencyProperty() {
		return pdfModel.emergencyProperty();
	}

	@Override
	public StringProperty studyIdProperty() {
		return pdfModel.studyIdProperty();
	}

	@Override
	public StringProperty studyDescriptionProperty() {
		return pdfModel.studyDescriptionProperty();
	}

	@Override
	public StringProperty diagnosisProperty() {
		return pdfModel.diagnosisProperty();
	}

	@Override
	public StringProperty orderingProviderProperty() {
		return pdfModel.orderingProviderProperty();
	}

	/* OVERRIDINGS to IPdfModel */
	@Override
	public ObjectProperty<RecordingFile> semaFileProperty() {
		// The file properties and the PDF list below come from the PDF component, which also
		// supplies hasNoPdfBinding.
		return pdfModel.semaFileProperty();
	}
	@Override
	public ObjectProperty<RecordingFile> refFileProperty() {
		return pdfModel.refFileProperty();
	}
	@Override
	public ObservableList<RecordingFile> getPdfFiles() {
		return pdfModel.getPdfFiles();
	}
	@Override
	public BooleanProperty newRecordingProperty() {
		return pdfModel.newRecordingProperty();
	}
	@Override
	public BooleanProperty readOnlyProperty() {
		return pdfModel.readOnlyProperty();
	}
	@Override
	public BooleanExpression editableBinding() {
		// Computed by the PDF component. This class adds no condition of its own, including the
		// privilege flags bound in the constructor.
		return pdfModel.editableBinding();
	}
	@Override
	public BooleanExpression hasNoPdfBinding() {
		return pdfModel.hasNoPdfBinding();
	}

	@Override
	public void fillModelWithRecordingData(Recording recording) {
		// Only the PDF component is populated from the recording. Related recordings, changed
		// lists and preload data must be supplied separately through their own accessors.
		pdfModel.fillModelWithRecordingData(recording);
	}
	@Override
	public Recording fillRecordingDataWithModel(Recording recording) {
		// Returns the PDF component's result for the given recording without further processing.
		return pdfModel.fillRecordingDataWithModel(recording);
	}

	@Override
	public ObjectProperty<EInterpretationCategory> interpretationCategoryProperty() {
		return pdfModel.interpretationCategoryProperty();
	}

	@Override
	public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty() {
		return pdfModel.interpretationAlgorithmProperty();
	}

	@Override
	public ObservableList<SimpleRecording> getRelatedRecordings() {
		// Served by the related-recordings component rather than the PDF component, so
		// fillModelWithRecordingData never changes this list.
		return relatedRecordingsModel.getRelatedRecordings();
	}

	@Override
	public ObservableList<Recording> getChangedRecordings() {
		// Changed recordings and changed patients share one component, and reset clears them
		// together.
		return changedRecordingsModel.getChangedRecordings();
	}

	@Override
	public ObservableList<Patient> getChangedPatients() {
		return changedRecordingsModel.getChangedPatients();
	}

	@Override
	public ObjectProperty<Recording> preloadedRecordingProperty() {
		// Preloaded recording and recording data are two separate properties on the same
		// component, and reset resets both.
		return preloadRecordingModel.preloadedRecordingProperty();
	}

	@Override
	public ObjectProperty<RecordingData> preloadedRecordingDataProperty() {
		return preloadRecordingModel.preloadedRecordingDataProperty();
	}

	public StringProperty randomizationIdProperty() {
		// Like the earlier unsupported accessors, these throw unconditionally.
		throw new UnsupportedOperationException();
	}

	public StringProperty visitCodeProperty() {
		throw new UnsupportedOperationException();
	}

	public StringProperty studySiteIdProperty() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IntegerProperty timeZoneOffsetProperty() {
		// The time zone offset is again served by the PDF component.
		return pdfModel.timeZoneOffsetProperty();
	}
}
