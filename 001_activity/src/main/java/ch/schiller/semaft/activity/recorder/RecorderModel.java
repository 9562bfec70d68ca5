/*
 * RecorderModel joins a patient model, a visit model and a recording model into one object that
 * implements all three interfaces, and it forwards almost every property accessor to the sub-model
 * that owns that property. On top of that it keeps its own state: the current Patient and Visit
 * entities, the PDQ mode, the exercise type, a command list, and a "previous" snapshot used to
 * reuse earlier patient data. Listeners attached in the constructor copy the recording's height,
 * weight and pacemaker values into the patient model. reset() first snapshots the current data
 * into the previous* properties when there is something worth keeping, then clears the sub-models
 * and its own current-state properties. Dirty tracking and revertChanges are passed on to all
 * three sub-models.
 */
package ch.schiller.semaft.activity.recorder;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.EAdditionalDisease;
import ch.schiller.ecg.pdms.model.ECardioVascularDisease;
import ch.schiller.ecg.pdms.model.EConsciousness;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EExerciseType;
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
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.recording.model.RecordingModel;
import ch.schiller.recording.model.VisitModel;
import ch.schiller.services.pdq.EPDQMode;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.List;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;

public final class RecorderModel implements IPatientModel, IVisitModel, IRecordingModel {
    /**
     * The three sub-models are created here and are never replaced, so the properties returned by
     * the delegating accessors stay the same objects for the whole life of this instance.
     */
    private final IPatientModel patientModel = new PatientModel();
    private final IVisitModel visitModel = new VisitModel();
    private final IRecordingModel recordingModel = new RecordingModel();
    /**
     * Only exposed through newVisitProperty(); reset() does not clear it, so its value carries
     * over between patients.
     */
    private final BooleanProperty newVisit = new SimpleBooleanProperty();
    /**
     * Holds an entity next to the models. reset() clears it, but nothing in this class copies it
     * into or out of the patient model.
     */
    private final ObjectProperty<Patient> patient = new SimpleObjectProperty<>();
    private final ObjectProperty<Visit> visit = new SimpleObjectProperty<>();
    private final ObjectProperty<EPDQMode> pdqMode = new SimpleObjectProperty<>();
    private final ObjectProperty<EExerciseType> exerciseType = new SimpleObjectProperty<>();
    /**
     * The previous* properties are written only by backupCurrentPatientForReuse(), and reset()
     * never clears them. Once a snapshot exists, it lasts until the next backup overwrites it.
     */
    private final ObjectProperty<Patient> previousPatient = new SimpleObjectProperty<>();
    private final ObjectProperty<Visit> previousVisit = new SimpleObjectProperty<>();
    private final ObjectProperty<Recording> previousRecording = new SimpleObjectProperty<>();
    private final ObjectProperty<EPDQMode> previousPDQMode = new SimpleObjectProperty<>();
    private final BooleanProperty previousEmergency = new SimpleBooleanProperty();
    /**
     * Not touched by reset(), so a command list set for one patient is still present after the
     * model is reset.
     */
    private final ObjectProperty<List<String>> commands = new SimpleObjectProperty<>();
    // Recording values for height, weight and pacemaker are mirrored into the patient model
    private final ChangeListener<Integer> recordingHeightListener = (obs, oldValue, newValue) -> this.patientModel.patientHeightProperty().set(newValue);
    private final ChangeListener<Integer> recordingWeightListener = (obs, oldValue, newValue) -> this.patientModel.patientWeightProperty().set(newValue);
    private final ChangeListener<EPacemaker> recordingPacemakerListener = (obs, oldValue, newValue) -> this.patientModel.patientPacemakerProperty().set(newValue);

    /**
     * The listeners are active from construction onward. The only place that detaches them is
     * fillModelWithPatientData.
     */
    public RecorderModel() {
        addRecordingListeners();
    }

    public ObjectProperty<Patient> patientProperty() {
        return this.patient;
    }

    public ObjectProperty<Visit> visitProperty() {
        return this.visit;
    }

    public BooleanProperty newVisitProperty() {
        return this.newVisit;
    }

    public ObjectProperty<Patient> previousPatientProperty() {
        return this.previousPatient;
    }

    public ObjectProperty<Visit> previousVisitProperty() {
        return this.previousVisit;
    }

    public ObjectProperty<Recording> previousRecordingProperty() {
        return this.previousRecording;
    }

    public ObjectProperty<EPDQMode> previousPDQModeProperty() {
        return this.previousPDQMode;
    }

    public BooleanProperty previousEmergencyProperty() {
        return this.previousEmergency;
    }

    public ObjectProperty<EPDQMode> pdqModeProperty() {
        return this.pdqMode;
    }

    public ObjectProperty<EExerciseType> exerciseTypeProperty() {
        return this.exerciseType;
    }

    public ObjectProperty<List<String>> commandsProperty() {
        return this.commands;
    }

    /**
     * Checks patient, visit and recording fields together. Each check is ANDed into the result,
     * and because &= does not short-circuit, every property is still read after one check has
     * failed. Text fields count as empty when blank. Height and weight count as empty when null or
     * 0, so height 0 with weight null still counts as empty, while height 175 makes the result
     * false. Gender, ethnicity and pacemaker count as empty only when they equal their Undefined
     * or Unknown constant, so a null gender makes the result false. Recording height is checked,
     * not patient height.
     */
    public boolean isPatientDataEmpty() {
        boolean empty = true;
        empty &= Strings.isBlank(patientIdProperty().get());
        empty &= Strings.isBlank(firstnameProperty().get());
        empty &= Strings.isBlank(lastnameProperty().get());
        empty &= dateOfBirthProperty().get() == null;
        empty &= genderProperty().get() == EGender.Undefined;
        empty &= ethnicityProperty().get() == EEthnicity.Undefined;
        empty &= Strings.isBlank(visitIdProperty().get());
        empty &= recordingHeightProperty().get() == null || recordingHeightProperty().get() == 0;
        empty &= recordingWeightProperty().get() == null || recordingWeightProperty().get() == 0;
        empty &= recordingPacemakerProperty().get() == EPacemaker.Unknown;
        empty &= Strings.isBlank(visitIdProperty().get());
        empty &= Strings.isBlank(locationProperty().get());
        empty &= Strings.isBlank(referringPhysicianProperty().get());
        empty &= Strings.isBlank(attendingPhysicianProperty().get());
        empty &= Strings.isBlank(roomProperty().get());
        empty &= getMedications().isEmpty();
        empty &= Strings.isBlank(indicationProperty().get());
        empty &= Strings.isBlank(recordingCommentProperty().get());
        empty &= Strings.isBlank(genericData1Property().get());
        empty &= Strings.isBlank(genericData2Property().get());
        empty &= Strings.isBlank(genericData3Property().get());
        return empty;
    }

    /**
     * True as soon as any one of the three snapshot entities is set.
     * backupCurrentPatientForReuse() always sets all three, and reset() never clears them, so
     * after the first backup this stays true.
     */
    public boolean hasPreviousPatientData() {
        return this.previousPatient.get() != null ||
            this.previousVisit.get() != null ||
            this.previousRecording.get() != null;
    }

    /**
     * The snapshot must be taken before the sub-models are reset, because the backup reads its
     * values from those models.
     */
    @Override
    public void reset() {
        // A backup happens when the patient or visit model is dirty or a PDQ mode is set.
        // Recording-only edits do not trigger it. When the condition fails, the earlier snapshot
        // is kept unchanged.
        if (patientModel.isDirty() || visitModel.isDirty() || pdqMode.get() != null)
            backupCurrentPatientForReuse();

        // The recording model is reset while the height, weight and pacemaker listeners are still
        // attached. Any change this causes to those recording properties is copied into the
        // already reset patient model.
        patientModel.reset();
        visitModel.reset();
        recordingModel.reset();
        this.patient.set(null);
        this.visit.set(null);
        this.pdqMode.set(null);
        this.exerciseType.set(null);
    }

    /**
     * Builds a new Patient, Visit and Recording from the current values of the sub-models, not
     * from the patient and visit properties. It links them as patient, then visit, then recording,
     * and stores each one separately. The method is public, so callers can take a snapshot without
     * resetting.
     */
    public void backupCurrentPatientForReuse() {
        var prevPatient = new Patient();
        patientModel.fillPatientDataWithModel(prevPatient);
        previousPatient.set(prevPatient);

        var prevVisit = new Visit();
        visitModel.fillVisitDataWithModel(prevVisit);
        previousVisit.set(prevVisit);

        // Because the visit is attached to the patient and the recording to the visit,
        // previousPatient holds the whole snapshot graph. The other two properties give direct
        // access to its lower levels.
        prevPatient.addVisit(prevVisit);

        var prevRecording = new Recording();
        recordingModel.fillRecordingDataWithModel(prevRecording);
        previousRecording.set(prevRecording);

        prevVisit.addRecording(prevRecording);

        // The PDQ mode comes from this class's own property, and the emergency flag is read
        // through the recording model. Both are saved alongside the entities so that all of them
        // can be restored together.
        previousPDQMode.set(pdqMode.get());
        previousEmergency.set(emergencyProperty().get());
    }

    /**
     * Must not be called twice in a row without a matching removal, or each listener would be
     * registered twice.
     */
    private void addRecordingListeners() {
        this.recordingModel.recordingHeightProperty().addListener(this.recordingHeightListener);
        this.recordingModel.recordingWeightProperty().addListener(this.recordingWeightListener);
        this.recordingModel.recordingPacemakerProperty().addListener(this.recordingPacemakerListener);
    }

    /**
     * Uses the stored listener instances so that the exact registrations made by
     * addRecordingListeners are removed.
     */
    private void removeRecordingListeners() {
        this.recordingModel.recordingHeightProperty().removeListener(this.recordingHeightListener);
        this.recordingModel.recordingWeightProperty().removeListener(this.recordingWeightListener);
        this.recordingModel.recordingPacemakerProperty().removeListener(this.recordingPacemakerListener);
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
    public StringProperty alternatePatientIdProperty() {
        return patientModel.alternatePatientIdProperty();
    }

    @Override
    public StringProperty initialsProperty() {
        return patientModel.initialsProperty();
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

    /**
     * Patient BMI comes from the patient model's own binding. recordingBMIBinding further down is
     * a separate binding computed in the recording model.
     */
    @Override
    public ObjectBinding<Float> patientBMIBinding() {
        return patientModel.patientBMIBinding();
    }

    @Override
    public StringProperty accountNumberProperty() {
        return patientModel.accountNumberProperty();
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

    @Override
    public void fillModelWithPatientData(Patient patient) {
        // Listeners are detached while the patient data is loaded
        removeRecordingListeners();
        // While the listeners are detached, changes to the recording's height, weight or pacemaker
        // are not copied into the patient model, and they are not replayed when the listeners come
        // back. If this call throws, the reattach step below is not reached.
        patientModel.fillModelWithPatientData(patient);
        addRecordingListeners();
    }

    @Override
    public Patient fillPatientDataWithModel(Patient patient) {
        return patientModel.fillPatientDataWithModel(patient);
    }

    @Override
    public IntegerProperty patientDatasourceProperty() {
        return patientModel.patientDatasourceProperty();
    }

    @Override
    public StringProperty visitUUIDProperty() {
        return visitModel.visitUUIDProperty();
    }

    @Override
    public StringProperty visitIdProperty() {
        return visitModel.visitIdProperty();
    }

    @Override
    public StringProperty attendingPhysicianProperty() {
        return visitModel.attendingPhysicianProperty();
    }

    @Override
    public StringProperty attendingInstituteProperty() {
        return visitModel.attendingInstituteProperty();
    }

    @Override
    public StringProperty attendingDepartmentProperty() {
        return visitModel.attendingDepartmentProperty();
    }

    @Override
    public StringProperty locationProperty() {
        return visitModel.locationProperty();
    }

    @Override
    public StringProperty referringPhysicianProperty() {
        return visitModel.referringPhysicianProperty();
    }

    @Override
    public StringProperty referringInstituteProperty() {
        return visitModel.referringInstituteProperty();
    }

    @Override
    public StringProperty referringDepartmentProperty() {
        return visitModel.referringDepartmentProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> visitStartTimeProperty() {
        return visitModel.visitStartTimeProperty();
    }

    @Override
    public IntegerProperty visitDatasourceProperty() {
        return visitModel.visitDatasourceProperty();
    }

    /**
     * Unlike patient loading, visit loading runs with the recording listeners still attached.
     */
    @Override
    public void fillModelWithVisitData(Visit visit) {
        visitModel.fillModelWithVisitData(visit);
    }

    @Override
    public Visit fillVisitDataWithModel(Visit visit) {
        return visitModel.fillVisitDataWithModel(visit);
    }

    @Override
    public BooleanProperty revalidateRecordingEnabledProperty() {
        return recordingModel.revalidateRecordingEnabledProperty();
    }

    @Override
    public BooleanProperty editRecordingEnabledProperty() {
        return recordingModel.editRecordingEnabledProperty();
    }

    @Override
    public StringProperty recordingUUIDProperty() {
        return recordingModel.recordingUUIDProperty();
    }

    @Override
    public StringProperty externalRecordingIdProperty() {
        return recordingModel.externalRecordingIdProperty();
    }

    @Override
    public StringProperty acquiringTechnicianProperty() {
        return recordingModel.acquiringTechnicianProperty();
    }

    @Override
    public StringProperty acquiringInstituteProperty() {
        return recordingModel.acquiringInstituteProperty();
    }

    @Override
    public StringProperty acquiringDepartmentProperty() {
        return recordingModel.acquiringDepartmentProperty();
    }

    @Override
    public StringProperty relatedDepartmentProperty() {
        return recordingModel.relatedDepartmentProperty();
    }

    @Override
    public StringProperty relatedInstituteProperty() {
        return recordingModel.relatedInstituteProperty();
    }

    @Override
    public ObjectProperty<Period> ageProperty() {
        return recordingModel.ageProperty();
    }

    /**
     * This is the recording's value, not the patient's. Setting it also updates
     * patientHeightProperty through recordingHeightListener, but setting the patient height does
     * not flow back here.
     */
    @Override
    public ObjectProperty<Integer> recordingHeightProperty() {
        return recordingModel.recordingHeightProperty();
    }

    @Override
    public ObjectProperty<Integer> recordingWeightProperty() {
        return recordingModel.recordingWeightProperty();
    }

    @Override
    public ObjectBinding<Float> recordingBMIBinding() {
        return recordingModel.recordingBMIBinding();
    }

    @Override
    public ObjectProperty<EPacemaker> recordingPacemakerProperty() {
        return recordingModel.recordingPacemakerProperty();
    }

    @Override
    public StringProperty deviceIdProperty() {
        return recordingModel.deviceIdProperty();
    }

    @Override
    public StringProperty deviceModelProperty() {
        return recordingModel.deviceModelProperty();
    }

    @Override
    public StringProperty deviceVersionProperty() {
        return recordingModel.deviceVersionProperty();
    }

    @Override
    public StringProperty applicationIdProperty() {
        return recordingModel.applicationIdProperty();
    }

    @Override
    public StringProperty indicationProperty() {
        return recordingModel.indicationProperty();
    }

    @Override
    public ObjectProperty<Long> jobIdProperty() {
        return recordingModel.jobIdProperty();
    }

    @Override
    public StringProperty roomProperty() {
        return recordingModel.roomProperty();
    }

    /**
     * Read by isPatientDataEmpty(), where a non-empty list makes the data count as present.
     */
    @Override
    public ListProperty<Medication> getMedications() {
        return recordingModel.getMedications();
    }

    @Override
    public ReadOnlyBooleanProperty digitalisProperty() {
        return recordingModel.digitalisProperty();
    }

    @Override
    public StringProperty recordingCommentProperty() {
        return recordingModel.recordingCommentProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingEndTimeProperty() {
        return recordingModel.recordingEndTimeProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return recordingModel.recordingStartTimeProperty();
    }

    @Override
    public IntegerProperty timeZoneOffsetProperty() {
        return recordingModel.timeZoneOffsetProperty();
    }

    @Override
    public StringProperty serialNrProperty() {
        return recordingModel.serialNrProperty();
    }

    @Override
    public ObjectProperty<RecordingLock> recordingLockProperty() {
        return recordingModel.recordingLockProperty();
    }

    @Override
    public BooleanProperty readStateProperty() {
        return recordingModel.readStateProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ERecordingSyncState> syncStateProperty() {
        return recordingModel.syncStateProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ERecordingState> recordingStateProperty() {
        return recordingModel.recordingStateProperty();
    }

    @Override
    public ObjectProperty<EInterpretationCategory> interpretationCategoryProperty() {
        return recordingModel.interpretationCategoryProperty();
    }

    @Override
    public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty() {
        return recordingModel.interpretationAlgorithmProperty();
    }

    @Override
    public ObjectProperty<ERecordingType> recordingTypeProperty() {
        return recordingModel.recordingTypeProperty();
    }

    @Override
    public StringProperty orderIdProperty() {
        return recordingModel.orderIdProperty();
    }

    @Override
    public StringProperty orderProtocolProperty() {
        return recordingModel.orderProtocolProperty();
    }

    @Override
    public ObjectProperty<ECardioVascularDisease> cardioVascularDiseaseProperty() {
        return recordingModel.cardioVascularDiseaseProperty();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease1Property() {
        return recordingModel.additionalDisease1Property();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease2Property() {
        return recordingModel.additionalDisease2Property();
    }

    @Override
    public ObjectProperty<EConsciousness> consciousnessProperty() {
        return recordingModel.consciousnessProperty();
    }

    @Override
    public ObjectProperty<ESmokingStatus> smokingStatusProperty() {
        return recordingModel.smokingStatusProperty();
    }

    @Override
    public StringProperty genericData1Property() {
        return recordingModel.genericData1Property();
    }

    @Override
    public StringProperty genericData2Property() {
        return recordingModel.genericData2Property();
    }

    @Override
    public StringProperty genericData3Property() {
        return recordingModel.genericData3Property();
    }

    @Override
    public StringProperty trialIdProperty() {
        return recordingModel.trialIdProperty();
    }

    @Override
    public StringProperty trialOIDProperty() {
        return recordingModel.trialOIDProperty();
    }

    @Override
    public StringProperty visitCodeProperty() {
        return recordingModel.visitCodeProperty();
    }

    @Override
    public StringProperty studySiteIdProperty() {
        return recordingModel.studySiteIdProperty();
    }

    @Override
    public StringProperty studySiteOIDProperty() {
        return recordingModel.studySiteOIDProperty();
    }

    @Override
    public StringProperty randomizationIdProperty() {
        return recordingModel.randomizationIdProperty();
    }

    @Override
    public StringProperty studyIdProperty() {
        return recordingModel.studyIdProperty();
    }

    @Override
    public StringProperty studyDescriptionProperty() {
        return recordingModel.studyDescriptionProperty();
    }

    @Override
    public StringProperty diagnosisProperty() {
        return recordingModel.diagnosisProperty();
    }

    @Override
    public StringProperty orderingProviderProperty() {
        return recordingModel.orderingProviderProperty();
    }

    /**
     * Read by backupCurrentPatientForReuse() to fill previousEmergency.
     */
    @Override
    public BooleanProperty emergencyProperty() {
        return recordingModel.emergencyProperty();
    }

    @Override
    public ObjectProperty<RecordingFile> semaFileProperty() {
        return recordingModel.semaFileProperty();
    }

    @Override
    public ObjectProperty<RecordingFile> refFileProperty() {
        return recordingModel.refFileProperty();
    }

    @Override
    public ObservableList<RecordingFile> getPdfFiles() {
        return recordingModel.getPdfFiles();
    }

    @Override
    public BooleanExpression hasNoPdfBinding() {
        return recordingModel.hasNoPdfBinding();
    }

    @Override
    public BooleanProperty newRecordingProperty() {
        return recordingModel.newRecordingProperty();
    }

    @Override
    public BooleanProperty readOnlyProperty() {
        return recordingModel.readOnlyProperty();
    }

    @Override
    public BooleanExpression editableBinding() {
        return recordingModel.editableBinding();
    }

    /**
     * The listeners stay attached here. If loading a recording changes its height, weight or
     * pacemaker, those values are copied into the patient model.
     */
    @Override
    public void fillModelWithRecordingData(Recording recording) {
        recordingModel.fillModelWithRecordingData(recording);
    }

    @Override
    public Recording fillRecordingDataWithModel(Recording recording) {
        return recordingModel.fillRecordingDataWithModel(recording);
    }

    /**
     * Each call builds a new combined binding: dirty when any of the three sub-models is dirty. A
     * caller that needs a stable binding should keep the returned object rather than call this
     * repeatedly.
     */
    @Override
    public BooleanExpression dirtyBinding() {
        return this.patientModel.dirtyBinding().or(this.visitModel.dirtyBinding().or(this.recordingModel.dirtyBinding()));
    }

    /**
     * Asks each sub-model in turn whether the given property is dirty and stops at the first one
     * that answers true.
     */
    @Override
    public boolean isDirty(final Property<?> property) {
        return this.patientModel.isDirty(property) || this.visitModel.isDirty(property) || this.recordingModel.isDirty(property);
    }

    /**
     * The patient model is reverted first. If reverting the recording model afterwards changes its
     * height, weight or pacemaker, the listeners copy those values over the patient values that
     * were just restored.
     */
    @Override
    public void revertChanges() {
        this.patientModel.revertChanges();
        this.visitModel.revertChanges();
        this.recordingModel.revertChanges();
    }
}
