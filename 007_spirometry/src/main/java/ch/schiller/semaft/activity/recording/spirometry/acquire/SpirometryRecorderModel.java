/*
 * Gathers the patient, visit, recording and smoking state of a spirometry recording session into
 * one object that implements all four model interfaces. Nearly every accessor forwards to one of
 * four sub-model instances. On top of these it keeps a list of visits and a property holding a
 * SpirometryData value. It also builds the event list for a recording from the current age and
 * ethnicity, the global spirometry settings, the smoking data and the newest calibration of the
 * connected spirometer. In the constructor, smoking status is shared between the smoking and
 * recording sub-models through a bidirectional binding. Reset, dirty tracking and revert combine
 * only the patient, visit and recording sub-models.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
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
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.RecordingLock;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryNormals;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometryGuidelineEvent;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometryRecordConfigEvent;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.recording.model.RecordingModel;
import ch.schiller.recording.model.VisitModel;
import ch.schiller.recording.spiro.ISmokingModel;
import ch.schiller.recording.spiro.SmokingModel;
import ch.schiller.recording.spiro.SpirometryUtils;
import ch.schiller.semaft.activity.recording.spirometry.calibration.SpirometryCalibrationSettings;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.spirometry.SpirometryRecorderSettings;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class SpirometryRecorderModel implements IPatientModel, IVisitModel, IRecordingModel, ISmokingModel {

    /**
     * Kept separately from visitModel. It is cleared by reset, but it is not touched by
     * revertChanges and plays no part in dirty tracking.
     */
    private final ObservableList<Visit> visits = FXCollections.observableArrayList();

    /**
     * The patient, visit and recording sub-models each own their own state and change tracking.
     * The methods of this class forward to them or combine their results.
     */
    private final IPatientModel patientModel = new PatientModel();
    private final IVisitModel visitModel = new VisitModel();
    private final IRecordingModel recordingModel = new RecordingModel();
    /**
     * Held as the concrete SmokingModel. It is not part of reset, dirtyBinding, isDirty or
     * revertChanges; its smoking status follows recordingModel through the constructor binding.
     */
    private final SmokingModel smokingModel = new SmokingModel();

    /**
     * Set from outside through preData(). It is cleared to null by reset, but revertChanges and
     * the dirty checks ignore it.
     */
    private final ObjectProperty<SpirometryData> preData = new SimpleObjectProperty<>();

    public SpirometryRecorderModel() {
        // Binding the two smoking status properties both ways means that an update through either
        // sub-model, including one made by recordingModel.reset or revertChanges, also reaches
        // smokingModel.
        this.smokingModel.smokingStatusProperty().bindBidirectional(this.recordingModel.smokingStatusProperty());
        // Editing starts enabled. The flag is stored in the recording sub-model, because
        // editRecordingEnabledProperty forwards there.
        this.editRecordingEnabledProperty().set(true);
    }

    /**
     * Returns the live observable list, so callers add and remove visits on it directly.
     */
    public ObservableList<Visit> getVisits() {
        return visits;
    }

    public ObjectProperty<SpirometryData> preData() {
        return preData;
    }

    /**
     * The smoking accessors below return what smokingModel returns. Its status comes from the
     * binding set up in the constructor.
     */
    @Override
    public ObjectProperty<Integer> smokingIntensityProperty() {
        return smokingModel.smokingIntensityProperty();
    }

    @Override
    public ObjectProperty<Double> smokingYearsProperty() {
        return smokingModel.smokingYearsProperty();
    }

    @Override
    public ObjectProperty<Double> nonSmokingYearsProperty() {
        return smokingModel.nonSmokingYearsProperty();
    }

    @Override
    public StringBinding packYearsBinding() {
        return smokingModel.packYearsBinding();
    }

    /**
     * Whatever this returns is what createEventList adds. An empty Optional means the event list
     * gets no smoking event.
     */
    @Override
    public Optional<Event> createSmokingEvent() {
        return smokingModel.createSmokingEvent();
    }

    /**
     * Builds the events in a fixed order: record configuration, guideline, optional smoking event,
     * optional calibration event. The settings and the patient's age and ethnicity are read when
     * the method is called, so the result is a snapshot at that moment.
     */
    public IEventList createEventList() {
        final IMutableEventList events = new MutableEventList();
        // SpirometryUtils chooses the normals from the recording's age and the configured adult
        // and paediatric norm settings. The age comes from ageProperty on the recording sub-model
        // and is not computed from dateOfBirth here.
        final ESpirometryNormals normals = SpirometryUtils.getNormals(ageProperty().get(),
                SpirometryRecorderSettings.ADULT_NORM.get(),
                SpirometryRecorderSettings.PAEDIATRIC_NORM.get());
        // The ethnic correction is looked up from the current ethnicity and narrowed to short by
        // the cast. A value outside the short range would wrap around, following Java's narrowing
        // rules.
        events.add(new SpirometryRecordConfigEvent(0, normals,
                SpirometryRecorderSettings.MEASUREMENT_STANDARD.get(),
                (short) SpirometryRecorderSettings.getEthnicCorrection(ethnicityProperty().get())));
        // The guideline comes straight from the current GUIDELINE setting value.
        events.add(new SpirometryGuidelineEvent(0, SpirometryRecorderSettings.GUIDELINE.get()));
        // Added only when smokingModel produces an event.
        createSmokingEvent().ifPresent(events::add);
        // Must stay the last step before the copy, so any calibration event follows the
        // configuration, guideline and smoking events.
        addCalibrationEventIfPossible(events);
        // The caller gets the result of cloneImmutable, not the mutable list built in this method.
        return events.cloneImmutable();
    }

    /**
     * Adds at most one event. It adds nothing when no spirometry device is set on the
     * DeviceManager, or when the calibration history has no entry whose device model equals that
     * device's display name.
     */
    private void addCalibrationEventIfPossible(final IMutableEventList events) {
        // The early return covers the case where no spirometry device is set, so the lookup on the
        // next line never runs without a device.
        if (ServiceLookup.lookup(DeviceManager.class).spiroDeviceProperty().get() == null) {
            return;
        }
        // Matching to calibration history entries is by display name, not by a device identifier
        // object. Objects.equals also lets a null name on either side be compared without failing.
        final String deviceModel = ServiceLookup.lookup(DeviceManager.class).spiroDeviceProperty().get().getDeviceId().getDisplayName();
        // newest calibration of the connected device model
        SpirometryCalibrationSettings.HISTORY.get().getElements().stream()
                .filter(v -> Objects.equals(v.getDeviceModel(), deviceModel))
                .sorted((v1, v2) -> v2.getDateTime().compareTo(v1.getDateTime()))
                .findFirst()
                .ifPresent(c -> events.add(SpirometryUtils.createCalibrationEvent(c)));
    }

    /**
     * The patient accessors below return what patientModel returns. Binding UI controls to them
     * therefore works directly on the patient sub-model's state.
     */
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

    @Override
    public ObjectBinding<Float> patientBMIBinding() {
        return patientModel.patientBMIBinding();
    }

    /**
     * Loads the given Patient only into the patient sub-model. Visit and recording data need their
     * own fill calls.
     */
    @Override
    public void fillModelWithPatientData(final Patient patient) {
        patientModel.fillModelWithPatientData(patient);
    }

    /**
     * Writes the patient sub-model's values into the given Patient and returns whatever
     * patientModel returns.
     */
    @Override
    public Patient fillPatientDataWithModel(final Patient patient) {
        return patientModel.fillPatientDataWithModel(patient);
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

    /**
     * The visit accessors below forward to visitModel. They are separate from the visits list held
     * by this class.
     */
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
     * Affects only visitModel. The visits list is left unchanged.
     */
    @Override
    public void fillModelWithVisitData(final Visit visit) {
        visitModel.fillModelWithVisitData(visit);
    }

    @Override
    public Visit fillVisitDataWithModel(final Visit visit) {
        return visitModel.fillVisitDataWithModel(visit);
    }

    /**
     * The recording accessors below forward to recordingModel. That includes the edit-enabled flag
     * set in the constructor and the smoking status shared with smokingModel.
     */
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

    /**
     * createEventList reads this value when choosing spirometry normals, so it should be set
     * before events are built.
     */
    @Override
    public ObjectProperty<Period> ageProperty() {
        return recordingModel.ageProperty();
    }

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

    /**
     * This property is bound both ways to smokingModel's status in the constructor. Binding to it
     * here or through the smoking model gives the same value.
     */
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
     * Loads recording data into recordingModel. Through the bidirectional binding, the smoking
     * status in smokingModel changes too.
     */
    @Override
    public void fillModelWithRecordingData(final Recording recording) {
        recordingModel.fillModelWithRecordingData(recording);
    }

    @Override
    public Recording fillRecordingDataWithModel(final Recording recording) {
        return recordingModel.fillRecordingDataWithModel(recording);
    }

    /**
     * Resets the three sub-models and then clears the visits list and the stored SpirometryData.
     * Smoking status follows recordingModel's reset through the binding, but smokingModel's other
     * fields are not reset here.
     */
    @Override
    public void reset() {
        patientModel.reset();
        visitModel.reset();
        recordingModel.reset();
        visits.clear();
        preData.set(null);
    }

    @Override
    public BooleanExpression dirtyBinding() {
        // Combines the three sub-models' dirty bindings with or. It is true as soon as any one of
        // them is dirty, and smokingModel and the visits list are not part of it.
        return patientModel.dirtyBinding().or(visitModel.dirtyBinding()).or(recordingModel.dirtyBinding());
    }

    @Override
    public boolean isDirty(final Property<?> property) {
        // Asks patient, visit and recording in that order, stops at the first true, and returns
        // false only when none of them reports the property as dirty.
        return patientModel.isDirty(property) || visitModel.isDirty(property) || recordingModel.isDirty(property);
    }

    /**
     * Reverts the three sub-models one after another. Visits, the stored SpirometryData and
     * smokingModel's own fields are left as they are, except for smoking status, which follows
     * recordingModel through the binding.
     */
    @Override
    public void revertChanges() {
        patientModel.revertChanges();
        visitModel.revertChanges();
        recordingModel.revertChanges();
    }

}
