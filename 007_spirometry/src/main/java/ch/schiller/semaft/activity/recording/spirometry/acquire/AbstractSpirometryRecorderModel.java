/*
 * Acts as the shared base for the spirometry acquisition models by forwarding nearly every
 * ISpirometryModel member to one private SpirometryModel and adding a small amount of
 * acquisition-only state on top. That local state is the visit list, the current step type and a
 * work-item lock flag; none of it is handed to the delegate. Four bindings derive guideline,
 * normals, measurement standard and ethnic correction from the delegate's event list, and a fifth
 * derives pre/post mode from the step type. reset() clears the delegate first and then the local
 * state. A group of study and trial identifier accessors at the end throws
 * UnsupportedOperationException instead of forwarding.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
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
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.RecordingLock;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryNormals;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryStandard;
import ch.schiller.recording.spiro.ESpirometryReportType;
import ch.schiller.recording.spiro.ESpirometryTime;
import ch.schiller.recording.spiro.ESpirometryVolume;
import ch.schiller.recording.spiro.ISpirometryModel;
import ch.schiller.recording.spiro.SpirometryModel;
import ch.schiller.recording.spiro.SpirometryUtils;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Implement all methods of ISpirometryModel which are not specific to the
 * acquisition process. The interface is delegated to a SpirometryModel
 * instance.
 *
 */
public abstract class AbstractSpirometryRecorderModel implements
        ISpirometryModel {
    /**
     * Must stay declared before the bindings below: their initializers call eventsProperty(),
     * which reads this field while the instance is being constructed, so moving it lower would
     * leave it null at that point and construction would fail with a NullPointerException.
     */
    private final ISpirometryModel spirometryModel = new SpirometryModel();

    /**
     * Held only in this class and never passed to the delegate, so it takes no part in the
     * delegate's dirty tracking, revertChanges or fill methods; reset() empties it.
     */
    private final ObservableList<Visit> visits = FXCollections
            .observableArrayList();

    /**
     * Starts, and after reset() returns to, InvalidStepType, a value for which isPostMode throws;
     * a concrete Pre_ or Post_ step has to be set before postModeBinding is read.
     */
    private final ObjectProperty<ESpirometryStepType> stepType = new SimpleObjectProperty<>(
            ESpirometryStepType.InvalidStepType);

    /**
     * Defaults to false and is put back to false by reset(); like the other fields here it lives
     * outside the delegate.
     */
    private final BooleanProperty workitemStateLocked = new SimpleBooleanProperty();

    /**
     * Depends on the events property itself, not on the list's contents, so it is invalidated only
     * when a different IEventList is set; changes made inside the same list object do not trigger
     * a recompute. The value is computed lazily on the next get after invalidation.
     */
    private final ObjectBinding<ESpirometryGuideline> guideline = Bindings
            .createObjectBinding(
                    () -> SpirometryUtils.getGuideline(eventsProperty().get()),
                    eventsProperty());
    /**
     * Same dependency rule as the guideline binding: only replacing the event list through
     * eventsProperty() makes it recompute the normals.
     */
    private final ObjectBinding<ESpirometryNormals> normals = Bindings
            .createObjectBinding(
                    () -> SpirometryUtils.getNormal(eventsProperty().get()),
                    eventsProperty());
    /**
     * Recomputed from the current event list only after eventsProperty() is given a new value.
     */
    private final ObjectBinding<ESpirometryStandard> measurementStandard = Bindings
            .createObjectBinding(() -> SpirometryUtils
                    .getMeasurementStandard(eventsProperty().get()),
                    eventsProperty());
    /**
     * Yields an int via SpirometryUtils.getEthnicCorrection on the current event list, recomputed
     * when eventsProperty() changes.
     */
    private final IntegerBinding ethnicCorrection = Bindings
            .createIntegerBinding(() -> SpirometryUtils
                    .getEthnicCorrection(eventsProperty().get()),
                    eventsProperty());
    /**
     * Depends solely on stepType, so it is invalidated whenever the step changes; evaluation goes
     * through isPostMode, which means reading it while the step is InvalidStepType throws
     * IllegalStateException. Example: stepType Post_SVC gives true, Pre_MVV gives false.
     */
    private final BooleanBinding postMode = Bindings.createBooleanBinding(
            this::isPostMode, stepType);

    /**
     * Create model instance.
     */
    public AbstractSpirometryRecorderModel() {
        // Writes straight into the delegate, which already exists because field initializers run
        // before this body; subclass constructors run afterwards and can still change the flag.
        editRecordingEnabledProperty().set(true);
    }

    public final ObjectProperty<ESpirometryStepType> stepTypeProperty() {
        return stepType;
    }

    /**
     * Unlike most accessors here this one is not final, so subclasses may return a different
     * property.
     */
    public BooleanProperty workitemStateLockedProperty() {
        return workitemStateLocked;
    }

    /**
     * The accessors from here through postModeBinding return the same binding instances every
     * call, so listeners added by callers stay attached for the model's lifetime.
     */
    public final ObjectBinding<ESpirometryGuideline> guidelineBinding() {
        return guideline;
    }

    public final ObjectBinding<ESpirometryNormals> normalsBinding() {
        return normals;
    }

    public final ObjectBinding<ESpirometryStandard> measurementStandardBinding() {
        return measurementStandard;
    }

    public final IntegerBinding ethnicCorrectionBinding() {
        return ethnicCorrection;
    }

    public final BooleanBinding postModeBinding() {
        return postMode;
    }

    /**
     * Returns the live observable list, not a copy; callers add and remove visits directly and
     * listeners see every change.
     */
    public final ObservableList<Visit> getVisits() {
        return visits;
    }

    @Override
    public void reset() {
        // The delegate is reset first, then the fields owned here; setting stepType back to
        // InvalidStepType only invalidates postModeBinding and throws nothing until something
        // reads it.
        spirometryModel.reset();

        visits.clear();
        stepType.set(ESpirometryStepType.InvalidStepType);
        workitemStateLocked.set(false);
    }

    private boolean isPostMode() {
        // A null step type would make this switch throw a NullPointerException before any case is
        // reached.
        switch (stepType.get()) {
            case Pre_FVC:
            case Pre_SVC:
            case Pre_MVV:
                return false;
            case Post_FVC:
            case Post_SVC:
            case Post_MVV:
                return true;
            // Reached for InvalidStepType and for every other constant not listed above, so only
            // the six Pre_ and Post_ FVC, SVC and MVV steps yield a value.
            default:
                throw new IllegalStateException("Invalid step type: " + stepType.get());
        }
    }

    /**
     * The reference-value bindings that follow are all returned directly from the delegate; this
     * class adds no computation to them.
     */
    @Override
    public final DoubleBinding fvcReferenceBinding() {
        return spirometryModel.fvcReferenceBinding();
    }

    @Override
    public final DoubleBinding fev10ReferenceBinding() {
        return spirometryModel.fev10ReferenceBinding();
    }

    @Override
    public final DoubleBinding pefReferenceBinding() {
        return spirometryModel.pefReferenceBinding();
    }

    @Override
    public final DoubleBinding mef75ReferenceBinding() {
        return spirometryModel.mef75ReferenceBinding();
    }

    @Override
    public final DoubleBinding mef50ReferenceBinding() {
        return spirometryModel.mef50ReferenceBinding();
    }

    @Override
    public final DoubleBinding mef25ReferenceBinding() {
        return spirometryModel.mef25ReferenceBinding();
    }

    @Override
    public final DoubleBinding svcReferenceBinding() {
        return spirometryModel.svcReferenceBinding();
    }

    /**
     * The lower-limit bindings, one per parameter matching the reference set above, likewise come
     * straight from the delegate.
     */
    @Override
    public final DoubleBinding fvcLowerLimitBinding() {
        return spirometryModel.fvcLowerLimitBinding();
    }

    @Override
    public final DoubleBinding fev10LowerLimitBinding() {
        return spirometryModel.fev10LowerLimitBinding();
    }

    @Override
    public final DoubleBinding pefLowerLimitBinding() {
        return spirometryModel.pefLowerLimitBinding();
    }

    @Override
    public final DoubleBinding mef75LowerLimitBinding() {
        return spirometryModel.mef75LowerLimitBinding();
    }

    @Override
    public final DoubleBinding mef50LowerLimitBinding() {
        return spirometryModel.mef50LowerLimitBinding();
    }

    @Override
    public final DoubleBinding mef25LowerLimitBinding() {
        return spirometryModel.mef25LowerLimitBinding();
    }

    @Override
    public final DoubleBinding svcLowerLimitBinding() {
        return spirometryModel.svcLowerLimitBinding();
    }

    /**
     * The stepType parameter hides the field of the same name, so the step the samples belong to
     * is the one the caller passes, not the model's current step.
     */
    @Override
    public final void addOriginSamples(ESpirometryStepType stepType,
                                       IImmutableSampleList2D samples) {
        spirometryModel.addOriginSamples(stepType, samples);
    }

    /**
     * As with addOriginSamples, the step comes from the parameter; the index is interpreted
     * entirely by the delegate.
     */
    @Override
    public final void deleteTrial(ESpirometryStepType stepType, int index) {
        spirometryModel.deleteTrial(stepType, index);
    }

    /**
     * Returns whatever the delegate returns; the local visits, step type and lock flag are not
     * written into the data object.
     */
    @Override
    public final SpirometryData fillSpirometryDataWithModel(SpirometryData data) {
        return spirometryModel.fillSpirometryDataWithModel(data);
    }

    /**
     * Loads only the delegate; the fields held in this class keep their current values.
     */
    @Override
    public final void fillModelWithSpirometryData(SpirometryData data) {
        spirometryModel.fillModelWithSpirometryData(data);
    }

    /**
     * The patient properties that follow are the delegate's own instances, so binding to them here
     * is the same as binding to the delegate.
     */
    @Override
    public final StringProperty patientUUIDProperty() {
        return spirometryModel.patientUUIDProperty();
    }

    @Override
    public final StringProperty patientIdProperty() {
        return spirometryModel.patientIdProperty();
    }

    @Override
    public final ObjectProperty<LocalDate> dateOfBirthProperty() {
        return spirometryModel.dateOfBirthProperty();
    }

    @Override
    public final ObjectProperty<EEthnicity> ethnicityProperty() {
        return spirometryModel.ethnicityProperty();
    }

    @Override
    public final StringProperty firstnameProperty() {
        return spirometryModel.firstnameProperty();
    }

    @Override
    public final ObjectProperty<EGender> genderProperty() {
        return spirometryModel.genderProperty();
    }

    @Override
    public final ObjectProperty<Integer> patientHeightProperty() {
        return spirometryModel.patientHeightProperty();
    }

    @Override
    public final StringProperty lastnameProperty() {
        return spirometryModel.lastnameProperty();
    }

    @Override
    public final ObjectProperty<EPacemaker> patientPacemakerProperty() {
        return spirometryModel.patientPacemakerProperty();
    }

    @Override
    public final ObjectProperty<Integer> patientWeightProperty() {
        return spirometryModel.patientWeightProperty();
    }

    /**
     * The BMI binding is the delegate's and so follows the delegate's height and weight properties
     * returned above.
     */
    @Override
    public final ObjectBinding<Float> patientBMIBinding() {
        return spirometryModel.patientBMIBinding();
    }

    /**
     * This accessor and the next three are not final, leaving subclasses free to supply their own
     * properties for these patient fields.
     */
    @Override
    public StringProperty accountNumberProperty() {
        return spirometryModel.accountNumberProperty();
    }

    @Override
    public StringProperty anamneseProperty() {
        return spirometryModel.anamneseProperty();
    }

    @Override
    public StringProperty maidenNameProperty() {
        return spirometryModel.maidenNameProperty();
    }

    @Override
    public StringProperty socialSecurityNumberProperty() {
        return spirometryModel.socialSecurityNumberProperty();
    }

    /**
     * The two patient fill methods copy between the delegate and a Patient; nothing kept in this
     * class is read or written.
     */
    @Override
    public final void fillModelWithPatientData(Patient patient) {
        spirometryModel.fillModelWithPatientData(patient);
    }

    @Override
    public final Patient fillPatientDataWithModel(Patient patient) {
        return spirometryModel.fillPatientDataWithModel(patient);
    }

    @Override
    public final IntegerProperty patientDatasourceProperty() {
        return spirometryModel.patientDatasourceProperty();
    }

    /**
     * Dirty state comes only from the delegate, which never receives references to the step type,
     * visits or lock flag held here, so changing those fields cannot be reflected through it.
     */
    @Override
    public final BooleanExpression dirtyBinding() {
        return spirometryModel.dirtyBinding();
    }

    @Override
    public final boolean isDirty(Property<?> property) {
        return spirometryModel.isDirty(property);
    }

    /**
     * Reverts only the delegate; the local step type, visit list and lock flag are left as they
     * are.
     */
    @Override
    public final void revertChanges() {
        spirometryModel.revertChanges();
    }

    /**
     * The visit properties below are returned from the delegate unchanged.
     */
    @Override
    public final StringProperty visitUUIDProperty() {
        return spirometryModel.visitUUIDProperty();
    }

    @Override
    public final StringProperty visitIdProperty() {
        return spirometryModel.visitIdProperty();
    }

    @Override
    public final StringProperty attendingPhysicianProperty() {
        return spirometryModel.attendingPhysicianProperty();
    }

    /**
     * Not final, like the other institute and department accessors in this group, so subclasses
     * may override it.
     */
    @Override
    public StringProperty attendingInstituteProperty() {
        return spirometryModel.attendingInstituteProperty();
    }

    @Override
    public StringProperty attendingDepartmentProperty() {
        return spirometryModel.attendingDepartmentProperty();
    }

    @Override
    public final StringProperty locationProperty() {
        return spirometryModel.locationProperty();
    }

    @Override
    public final StringProperty referringPhysicianProperty() {
        return spirometryModel.referringPhysicianProperty();
    }

    @Override
    public StringProperty referringInstituteProperty() {
        return spirometryModel.referringInstituteProperty();
    }

    @Override
    public StringProperty referringDepartmentProperty() {
        return spirometryModel.referringDepartmentProperty();
    }

    @Override
    public final ObjectProperty<ZonedDateTime> visitStartTimeProperty() {
        return spirometryModel.visitStartTimeProperty();
    }

    @Override
    public final IntegerProperty visitDatasourceProperty() {
        return spirometryModel.visitDatasourceProperty();
    }

    /**
     * The visit fill pair works only on the delegate; the local visits list is separate and is not
     * populated by these calls.
     */
    @Override
    public final void fillModelWithVisitData(Visit visit) {
        spirometryModel.fillModelWithVisitData(visit);
    }

    @Override
    public final Visit fillVisitDataWithModel(Visit visit) {
        return spirometryModel.fillVisitDataWithModel(visit);
    }

    /**
     * This is the property the constructor sets to true, so a freshly built model starts with
     * recording editing enabled.
     */
    @Override
    public final BooleanProperty editRecordingEnabledProperty() {
        return spirometryModel.editRecordingEnabledProperty();
    }

    @Override
    public final BooleanProperty revalidateRecordingEnabledProperty() {
        return spirometryModel.revalidateRecordingEnabledProperty();
    }

    /**
     * The recording identity and acquisition properties that follow are the delegate's instances.
     */
    @Override
    public final StringProperty recordingUUIDProperty() {
        return spirometryModel.recordingUUIDProperty();
    }

    @Override
    public final StringProperty externalRecordingIdProperty() {
        return spirometryModel.externalRecordingIdProperty();
    }

    @Override
    public StringProperty acquiringTechnicianProperty() {
        return spirometryModel.acquiringTechnicianProperty();
    }

    @Override
    public StringProperty acquiringInstituteProperty() {
        return spirometryModel.acquiringInstituteProperty();
    }

    @Override
    public StringProperty acquiringDepartmentProperty() {
        return spirometryModel.acquiringDepartmentProperty();
    }

    @Override
    public final StringProperty relatedDepartmentProperty() {
        return spirometryModel.relatedDepartmentProperty();
    }

    @Override
    public final StringProperty relatedInstituteProperty() {
        return spirometryModel.relatedInstituteProperty();
    }

    /**
     * Age, together with the recording height and weight below, sits on the recording side,
     * separate from the patient height and weight properties earlier.
     */
    @Override
    public final ObjectProperty<Period> ageProperty() {
        return spirometryModel.ageProperty();
    }

    @Override
    public final ObjectProperty<Integer> recordingHeightProperty() {
        return spirometryModel.recordingHeightProperty();
    }

    @Override
    public final ObjectProperty<Integer> recordingWeightProperty() {
        return spirometryModel.recordingWeightProperty();
    }

    /**
     * The recording BMI is the delegate's binding, distinct from patientBMIBinding.
     */
    @Override
    public final ObjectBinding<Float> recordingBMIBinding() {
        return spirometryModel.recordingBMIBinding();
    }

    @Override
    public final ObjectProperty<EPacemaker> recordingPacemakerProperty() {
        return spirometryModel.recordingPacemakerProperty();
    }

    @Override
    public final StringProperty applicationIdProperty() {
        return spirometryModel.applicationIdProperty();
    }

    @Override
    public final StringProperty deviceIdProperty() {
        return spirometryModel.deviceIdProperty();
    }

    @Override
    public final StringProperty deviceModelProperty() {
        return spirometryModel.deviceModelProperty();
    }

    @Override
    public final StringProperty deviceVersionProperty() {
        return spirometryModel.deviceVersionProperty();
    }

    @Override
    public final StringProperty indicationProperty() {
        return spirometryModel.indicationProperty();
    }

    @Override
    public final ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty() {
        return spirometryModel.interpretationAlgorithmProperty();
    }

    /**
     * The edited interpretation is writable, while the latest interpretation below is exposed
     * read-only; both belong to the delegate.
     */
    @Override
    public final ObjectProperty<Interpretation> editedInterpretationProperty() {
        return spirometryModel.editedInterpretationProperty();
    }

    @Override
    public final ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty() {
        return spirometryModel.latestInterpretationProperty();
    }

    @Override
    public final ObjectProperty<Long> jobIdProperty() {
        return spirometryModel.jobIdProperty();
    }

    @Override
    public final StringProperty roomProperty() {
        return spirometryModel.roomProperty();
    }

    /**
     * Returns the delegate's live list property; edits made through it change the delegate's data.
     */
    @Override
    public final ListProperty<Medication> getMedications() {
        return spirometryModel.getMedications();
    }

    /**
     * Exposed only as read-only, so its value cannot be set through this model.
     */
    @Override
    public final ReadOnlyBooleanProperty digitalisProperty() {
        return spirometryModel.digitalisProperty();
    }

    @Override
    public final StringProperty recordingCommentProperty() {
        return spirometryModel.recordingCommentProperty();
    }

    @Override
    public final ObjectProperty<ZonedDateTime> recordingEndTimeProperty() {
        return spirometryModel.recordingEndTimeProperty();
    }

    @Override
    public final ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return spirometryModel.recordingStartTimeProperty();
    }

    @Override
    public final StringProperty serialNrProperty() {
        return spirometryModel.serialNrProperty();
    }

    /**
     * The recording lock is the delegate's property and is unrelated to the local
     * workitemStateLocked flag.
     */
    @Override
    public final ObjectProperty<RecordingLock> recordingLockProperty() {
        return spirometryModel.recordingLockProperty();
    }

    @Override
    public final BooleanProperty readStateProperty() {
        return spirometryModel.readStateProperty();
    }

    /**
     * Sync state and recording state are read-only here and can only be changed inside the
     * delegate.
     */
    @Override
    public final ReadOnlyObjectProperty<ERecordingSyncState> syncStateProperty() {
        return spirometryModel.syncStateProperty();
    }

    @Override
    public final ReadOnlyObjectProperty<ERecordingState> recordingStateProperty() {
        return spirometryModel.recordingStateProperty();
    }

    @Override
    public final ObjectProperty<ERecordingType> recordingTypeProperty() {
        return spirometryModel.recordingTypeProperty();
    }

    @Override
    public final StringProperty orderIdProperty() {
        return spirometryModel.orderIdProperty();
    }

    @Override
    public final StringProperty orderProtocolProperty() {
        return spirometryModel.orderProtocolProperty();
    }

    @Override
    public final ObjectProperty<ECardioVascularDisease> cardioVascularDiseaseProperty() {
        return spirometryModel.cardioVascularDiseaseProperty();
    }

    @Override
    public final ObjectProperty<EAdditionalDisease> additionalDisease1Property() {
        return spirometryModel.additionalDisease1Property();
    }

    @Override
    public final ObjectProperty<EAdditionalDisease> additionalDisease2Property() {
        return spirometryModel.additionalDisease2Property();
    }

    @Override
    public final ObjectProperty<EConsciousness> consciousnessProperty() {
        return spirometryModel.consciousnessProperty();
    }

    @Override
    public final ObjectProperty<ESmokingStatus> smokingStatusProperty() {
        return spirometryModel.smokingStatusProperty();
    }

    @Override
    public final StringProperty genericData1Property() {
        return spirometryModel.genericData1Property();
    }

    @Override
    public final StringProperty genericData2Property() {
        return spirometryModel.genericData2Property();
    }

    @Override
    public final StringProperty genericData3Property() {
        return spirometryModel.genericData3Property();
    }

    @Override
    public final BooleanProperty emergencyProperty() {
        return spirometryModel.emergencyProperty();
    }

    @Override
    public final StringProperty studyIdProperty() {
        return spirometryModel.studyIdProperty();
    }

    @Override
    public final StringProperty studyDescriptionProperty() {
        return spirometryModel.studyDescriptionProperty();
    }

    @Override
    public final StringProperty diagnosisProperty() {
        return spirometryModel.diagnosisProperty();
    }

    @Override
    public final StringProperty orderingProviderProperty() {
        return spirometryModel.orderingProviderProperty();
    }

    /**
     * The file properties and the PDF list are the delegate's; the PDF list is returned live.
     */
    @Override
    public final ObjectProperty<RecordingFile> semaFileProperty() {
        return spirometryModel.semaFileProperty();
    }

    @Override
    public final ObjectProperty<RecordingFile> refFileProperty() {
        return spirometryModel.refFileProperty();
    }

    @Override
    public final ObservableList<RecordingFile> getPdfFiles() {
        return spirometryModel.getPdfFiles();
    }

    @Override
    public final BooleanProperty newRecordingProperty() {
        return spirometryModel.newRecordingProperty();
    }

    @Override
    public final BooleanProperty readOnlyProperty() {
        return spirometryModel.readOnlyProperty();
    }

    @Override
    public final BooleanExpression editableBinding() {
        return spirometryModel.editableBinding();
    }

    @Override
    public final BooleanExpression hasNoPdfBinding() {
        return spirometryModel.hasNoPdfBinding();
    }

    /**
     * The recording and interpretation fill methods below forward unchanged and return the
     * delegate's result.
     */
    @Override
    public final void fillModelWithRecordingData(Recording recording) {
        spirometryModel.fillModelWithRecordingData(recording);
    }

    @Override
    public final Recording fillRecordingDataWithModel(Recording recording) {
        return spirometryModel.fillRecordingDataWithModel(recording);
    }

    @Override
    public final Recording fillInterpretationDataWithModel(Recording recording) {
        return spirometryModel.fillInterpretationDataWithModel(recording);
    }

    @Override
    public final void fillModelWithInterpretationData(Recording recording) {
        spirometryModel.fillModelWithInterpretationData(recording);
    }

    /**
     * The interpretation enable flags are writable properties owned by the delegate.
     */
    @Override
    public final BooleanProperty automaticInterpretationEnabledProperty() {
        return spirometryModel.automaticInterpretationEnabledProperty();
    }

    @Override
    public final BooleanProperty editInterpretationEnabledProperty() {
        return spirometryModel.editInterpretationEnabledProperty();
    }

    @Override
    public final BooleanProperty validateInterpretationEnabledProperty() {
        return spirometryModel.validateInterpretationEnabledProperty();
    }

    @Override
    public final BooleanProperty revalidateInterpretationEnabledProperty() {
        return spirometryModel.revalidateInterpretationEnabledProperty();
    }

    @Override
    public final ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty() {
        return spirometryModel.describedByProperty();
    }

    @Override
    public final ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty() {
        return spirometryModel.validatedByProperty();
    }

    @Override
    public final ObservableList<Interpretation> getInterpretations() {
        return spirometryModel.getInterpretations();
    }

    @Override
    public final BooleanProperty recordingEditableProperty() {
        return spirometryModel.recordingEditableProperty();
    }

    /**
     * The active interpretation is read-only here; it changes through the select methods that
     * follow, all handled by the delegate.
     */
    @Override
    public final ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty() {
        return spirometryModel.activeInterpretationProperty();
    }

    @Override
    public final ReadOnlyStringProperty counterProperty() {
        return spirometryModel.counterProperty();
    }

    @Override
    public final ReadOnlyStringProperty headerProperty() {
        return spirometryModel.headerProperty();
    }

    @Override
    public final BooleanExpression interpretationValidatableBinding() {
        return spirometryModel.interpretationValidatableBinding();
    }

    @Override
    public final BooleanExpression interpretationEditableBinding() {
        return spirometryModel.interpretationEditableBinding();
    }

    @Override
    public final BooleanExpression isNewestInterpretation() {
        return spirometryModel.isNewestInterpretation();
    }

    @Override
    public final BooleanExpression isOldestInterpretation() {
        return spirometryModel.isOldestInterpretation();
    }

    /**
     * Navigation between interpretations is carried out entirely by the delegate;
     * isNewestInterpretation and isOldestInterpretation above report where the selection currently
     * is.
     */
    @Override
    public final void selectNewerInterpretation() {
        spirometryModel.selectNewerInterpretation();
    }

    @Override
    public final void selectOlderInterpretation() {
        spirometryModel.selectOlderInterpretation();
    }

    /**
     * Passes the caller's current text and text block references straight through; whether
     * anything gets duplicated is decided by the delegate.
     */
    @Override
    public final void duplicateNewestInterpretationIfNecessary(
            String currentText, Set<TextBlockRef> textBlockRefs) {
        spirometryModel.duplicateNewestInterpretationIfNecessary(
                currentText, textBlockRefs);
    }

    @Override
    public final void updateInterpretationCategory() {
        spirometryModel.updateInterpretationCategory();
    }

    @Override
    public final ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty() {
        return spirometryModel.categoryOfActiveInterpretationProperty();
    }

    @Override
    public final ObjectProperty<EInterpretationCategory> interpretationCategoryProperty() {
        return spirometryModel.interpretationCategoryProperty();
    }

    /**
     * Validation, adding and switching to manual interpretation are forwarded as single calls with
     * no extra state change in this class.
     */
    @Override
    public final void validateNewestInterpretation() {
        spirometryModel.validateNewestInterpretation();
    }

    @Override
    public final void addInterpretation(Interpretation newInterpretation) {
        spirometryModel.addInterpretation(newInterpretation);
    }

    @Override
    public final void switchToManual() {
        spirometryModel.switchToManual();
    }

    /**
     * This is the property the four event-derived bindings at the top depend on; setting a new
     * IEventList here is what invalidates them.
     */
    @Override
    public final ObjectProperty<IEventList> eventsProperty() {
        return spirometryModel.eventsProperty();
    }

    @Override
    public final BooleanProperty showReferenceProperty() {
        return spirometryModel.showReferenceProperty();
    }

    @Override
    public final ObjectProperty<IImmutableMeasurementSet> referenceMeasurementsProperty() {
        return spirometryModel.referenceMeasurementsProperty();
    }

    @Override
    public final ObjectProperty<IImmutableMeasurementSet> lowerLimitMeasurementsProperty() {
        return spirometryModel.lowerLimitMeasurementsProperty();
    }

    /**
     * Report and display settings such as units, volume and time scales are stored in the
     * delegate.
     */
    @Override
    public final ObjectProperty<ESpirometryReportType> reportTypeProperty() {
        return spirometryModel.reportTypeProperty();
    }

    @Override
    public final ObjectProperty<EUnit> pefUnitProperty() {
        return spirometryModel.pefUnitProperty();
    }

    @Override
    public final ObjectProperty<ESpirometryVolume> fvcVolumeProperty() {
        return spirometryModel.fvcVolumeProperty();
    }

    @Override
    public final ObjectProperty<ESpirometryTime> fvcTimeProperty() {
        return spirometryModel.fvcTimeProperty();
    }

    @Override
    public final ObjectProperty<ESpirometryVolume> svcMvvVolumeProperty() {
        return spirometryModel.svcMvvVolumeProperty();
    }

    @Override
    public final ObjectProperty<ESpirometryTime> svcMvvTimeProperty() {
        return spirometryModel.svcMvvTimeProperty();
    }

    /**
     * The best-trial indices are read-only and kept per step type, pre and post for FVC, SVC and
     * MVV.
     */
    @Override
    public final ReadOnlyIntegerProperty bestPreFvcTrialIndexProperty() {
        return spirometryModel.bestPreFvcTrialIndexProperty();
    }

    @Override
    public final ReadOnlyIntegerProperty bestPostFvcTrialIndexProperty() {
        return spirometryModel.bestPostFvcTrialIndexProperty();
    }

    @Override
    public final ReadOnlyIntegerProperty bestPreSvcTrialIndexProperty() {
        return spirometryModel.bestPreSvcTrialIndexProperty();
    }

    @Override
    public final ReadOnlyIntegerProperty bestPostSvcTrialIndexProperty() {
        return spirometryModel.bestPostSvcTrialIndexProperty();
    }

    @Override
    public final ReadOnlyIntegerProperty bestPreMvvTrialIndexProperty() {
        return spirometryModel.bestPreMvvTrialIndexProperty();
    }

    @Override
    public final ReadOnlyIntegerProperty bestPostMvvTrialIndexProperty() {
        return spirometryModel.bestPostMvvTrialIndexProperty();
    }

    /**
     * Measurement lists are returned live from the delegate, one per step type.
     */
    @Override
    public final ObservableList<IImmutableMeasurementSet> getPreFvcMeasurements() {
        return spirometryModel.getPreFvcMeasurements();
    }

    @Override
    public final ObservableList<IImmutableMeasurementSet> getPostFvcMeasurements() {
        return spirometryModel.getPostFvcMeasurements();
    }

    @Override
    public final ObservableList<IImmutableMeasurementSet> getPreSvcMeasurements() {
        return spirometryModel.getPreSvcMeasurements();
    }

    @Override
    public final ObservableList<IImmutableMeasurementSet> getPostSvcMeasurements() {
        return spirometryModel.getPostSvcMeasurements();
    }

    @Override
    public final ObservableList<IImmutableMeasurementSet> getPreMvvMeasurements() {
        return spirometryModel.getPreMvvMeasurements();
    }

    @Override
    public final ObservableList<IImmutableMeasurementSet> getPostMvvMeasurements() {
        return spirometryModel.getPostMvvMeasurements();
    }

    /**
     * Sample lists, one per step type, are also the delegate's live lists.
     */
    @Override
    public final ObservableList<IImmutableSampleList2D> getPreFvcSamples() {
        return spirometryModel.getPreFvcSamples();
    }

    @Override
    public final ObservableList<IImmutableSampleList2D> getPostFvcSamples() {
        return spirometryModel.getPostFvcSamples();
    }

    @Override
    public final ObservableList<IImmutableSampleList2D> getPreSvcSamples() {
        return spirometryModel.getPreSvcSamples();
    }

    @Override
    public final ObservableList<IImmutableSampleList2D> getPostSvcSamples() {
        return spirometryModel.getPostSvcSamples();
    }

    @Override
    public final ObservableList<IImmutableSampleList2D> getPreMvvSamples() {
        return spirometryModel.getPreMvvSamples();
    }

    @Override
    public final ObservableList<IImmutableSampleList2D> getPostMvvSamples() {
        return spirometryModel.getPostMvvSamples();
    }

    /**
     * The time zone offset is the last member forwarded to the delegate; the accessors below it
     * forward nothing.
     */
    @Override
    public final IntegerProperty timeZoneOffsetProperty() {
        return spirometryModel.timeZoneOffsetProperty();
    }

    /**
     * This accessor and the seven after it always throw UnsupportedOperationException and never
     * reach the delegate, so calling any of them on this model fails at runtime.
     */
    @Override
    public final StringProperty alternatePatientIdProperty() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final StringProperty initialsProperty() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final StringProperty trialIdProperty() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final StringProperty trialOIDProperty() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final StringProperty studySiteOIDProperty() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final StringProperty visitCodeProperty() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final StringProperty studySiteIdProperty() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final StringProperty randomizationIdProperty() {
        // Being final, this and the other throwing accessors above cannot be overridden by
        // subclasses to supply a property.
        throw new UnsupportedOperationException();
    }
}
