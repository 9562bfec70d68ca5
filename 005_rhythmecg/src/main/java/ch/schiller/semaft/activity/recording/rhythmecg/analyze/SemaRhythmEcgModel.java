/*
 * Builds one UI-facing model for a rhythm ECG recording by composing four inner models and
 * forwarding each interface method to the one that owns that data. Apart from the constructor,
 * reset and the lock-flag getter, each method forwards to exactly one inner model and returns what
 * that model returns. The constructor binds the permission flags of the rhythm model to the
 * current user's observable privileges, so they track privilege changes. Dirty tracking, revert
 * and all fill methods reach only the rhythm model, while reset clears all four inner models and
 * the lock flag.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.*;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.recording.model.ChangedRecordingsModel;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.recording.model.PreloadRecordingModel;
import ch.schiller.recording.model.RelatedRecordingsModel;
import ch.schiller.recording.rhythmecg.IRhythmEcgModel;
import ch.schiller.recording.rhythmecg.RhythmEcgModel;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.usermanagement.model.EPrivilege;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Set;
import java.util.function.Predicate;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.*;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

/**
 * Facade that presents one rhythm ECG model to the UI, like its resting, rescue and exercise twins:
 * recording, patient, visit, interpretation and rhythm state live in RhythmEcgModel; related,
 * changed and preloaded recordings each live in their own model. Only the work item lock flag is
 * held here.
 */
public final class SemaRhythmEcgModel implements IRhythmEcgModel, IChangedRecordingsModel, IRelatedRecordingsModel, IPreloadRecordingModel {

    /**
     * The only state kept directly in the facade. It starts as false, reset sets it back to false,
     * and it is outside dirtyBinding and revertChanges because those reach only the rhythm model.
     */
    private final BooleanProperty workitemStateLocked = new SimpleBooleanProperty();
    /**
     * Field initializers run before the constructor body, so this model already exists when the
     * constructor binds its permission properties; moving its creation into a later step would
     * make those calls fail with a NullPointerException.
     */
    private final IRhythmEcgModel rhythmEcgModel = new RhythmEcgModel();
    /**
     * Holds the lists returned by getChangedRecordings and getChangedPatients; only reset reaches
     * it besides those two getters.
     */
    private final IChangedRecordingsModel changedRecordingsModel = new ChangedRecordingsModel();
    /**
     * Backs getRelatedRecordings; like the changed and preload models, it plays no part in dirty
     * state or revert.
     */
    private final IRelatedRecordingsModel relatedRecordingsModel = new RelatedRecordingsModel();
    /**
     * Backs the pair of preloaded recording properties, which carry a Recording and its
     * RecordingData side by side.
     */
    private final IPreloadRecordingModel preloadRecordingModel = new PreloadRecordingModel();

    /**
     * The interpretation and recording permission flags follow the privileges of the current user.
     */
    public SemaRhythmEcgModel() {
        // Binding instead of copying the value lets a privilege change reach the flag at once.
        // JavaFX throws a RuntimeException when set() is called on a bound property, so nothing
        // else may set these flags while they are bound. The raw ObservableValue cast lets the
        // privilege lookup result fit the typed bind parameter.
        editInterpretationEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.EditInterpretation));
        validateInterpretationEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.ValidateInterpretation));
        revalidateInterpretationEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.RevalidateInterpretation));
        editRecordingEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.EditRecording));
        revalidateRecordingEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.RevalidateInterpretation));
    }

    /**
     * Returns the live property, so callers may observe or set it. reset calls set(false) on it,
     * so binding it from outside would make reset throw.
     */
    public BooleanProperty workitemStateLockedProperty() {
        return workitemStateLocked;
    }

    @Override
    public void reset() {
        changedRecordingsModel.reset();
        rhythmEcgModel.reset();
        relatedRecordingsModel.reset();
        preloadRecordingModel.reset();

        workitemStateLocked.set(false);
    }

    @Override
    public BooleanExpression dirtyBinding() {
        return rhythmEcgModel.dirtyBinding();
    }

    @Override
    public boolean isDirty(Property<?> property) {
        return rhythmEcgModel.isDirty(property);
    }

    @Override
    public void revertChanges() {
        rhythmEcgModel.revertChanges();
    }

    @Override
    public ObservableList<SimpleRecording> getRelatedRecordings() {
        return relatedRecordingsModel.getRelatedRecordings();
    }

    @Override
    public ObservableList<Recording> getChangedRecordings() {
        return changedRecordingsModel.getChangedRecordings();
    }

    @Override
    public ObservableList<Patient> getChangedPatients() {
        return changedRecordingsModel.getChangedPatients();
    }

    @Override
    public ObjectProperty<Recording> preloadedRecordingProperty() {
        return preloadRecordingModel.preloadedRecordingProperty();
    }

    @Override
    public ObjectProperty<RecordingData> preloadedRecordingDataProperty() {
        return preloadRecordingModel.preloadedRecordingDataProperty();
    }

    @Override
    public StringProperty patientUUIDProperty() {
        return rhythmEcgModel.patientUUIDProperty();
    }

    @Override
    public StringProperty patientIdProperty() {
        return rhythmEcgModel.patientIdProperty();
    }

    @Override
    public ObjectProperty<LocalDate> dateOfBirthProperty() {
        return rhythmEcgModel.dateOfBirthProperty();
    }

    @Override
    public ObjectProperty<EEthnicity> ethnicityProperty() {
        return rhythmEcgModel.ethnicityProperty();
    }

    @Override
    public StringProperty firstnameProperty() {
        return rhythmEcgModel.firstnameProperty();
    }

    @Override
    public StringProperty initialsProperty() {
        return rhythmEcgModel.initialsProperty();
    }

    @Override
    public ObjectProperty<EGender> genderProperty() {
        return rhythmEcgModel.genderProperty();
    }

    @Override
    public ObjectProperty<Integer> patientHeightProperty() {
        return rhythmEcgModel.patientHeightProperty();
    }

    @Override
    public StringProperty lastnameProperty() {
        return rhythmEcgModel.lastnameProperty();
    }

    @Override
    public ObjectProperty<EPacemaker> patientPacemakerProperty() {
        return rhythmEcgModel.patientPacemakerProperty();
    }

    @Override
    public ObjectProperty<Integer> patientWeightProperty() {
        return rhythmEcgModel.patientWeightProperty();
    }

    @Override
    public ObjectBinding<Float> patientBMIBinding() {
        return rhythmEcgModel.patientBMIBinding();
    }

    @Override
    public IntegerProperty patientDatasourceProperty() {
        return rhythmEcgModel.patientDatasourceProperty();
    }

    @Override
    public StringProperty accountNumberProperty() {
        return rhythmEcgModel.accountNumberProperty();
    }

    @Override
    public StringProperty alternatePatientIdProperty() {
        return rhythmEcgModel.alternatePatientIdProperty();
    }

    @Override
    public StringProperty anamneseProperty() {
        return rhythmEcgModel.anamneseProperty();
    }

    @Override
    public StringProperty maidenNameProperty() {
        return rhythmEcgModel.maidenNameProperty();
    }

    @Override
    public StringProperty socialSecurityNumberProperty() {
        return rhythmEcgModel.socialSecurityNumberProperty();
    }

    @Override
    public void fillModelWithPatientData(Patient patient) {
        rhythmEcgModel.fillModelWithPatientData(patient);
    }

    @Override
    public Patient fillPatientDataWithModel(Patient patient) {
        return rhythmEcgModel.fillPatientDataWithModel(patient);
    }

    @Override
    public StringProperty visitUUIDProperty() {
        return rhythmEcgModel.visitUUIDProperty();
    }

    @Override
    public StringProperty visitIdProperty() {
        return rhythmEcgModel.visitIdProperty();
    }

    @Override
    public StringProperty attendingPhysicianProperty() {
        return rhythmEcgModel.attendingPhysicianProperty();
    }

    @Override
    public StringProperty attendingInstituteProperty() {
        return rhythmEcgModel.attendingInstituteProperty();
    }

    @Override
    public StringProperty attendingDepartmentProperty() {
        return rhythmEcgModel.attendingDepartmentProperty();
    }

    @Override
    public StringProperty locationProperty() {
        return rhythmEcgModel.locationProperty();
    }

    @Override
    public StringProperty referringPhysicianProperty() {
        return rhythmEcgModel.referringPhysicianProperty();
    }

    @Override
    public StringProperty referringInstituteProperty() {
        return rhythmEcgModel.referringInstituteProperty();
    }

    @Override
    public StringProperty referringDepartmentProperty() {
        return rhythmEcgModel.referringDepartmentProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> visitStartTimeProperty() {
        return rhythmEcgModel.visitStartTimeProperty();
    }

    @Override
    public IntegerProperty visitDatasourceProperty() {
        return rhythmEcgModel.visitDatasourceProperty();
    }

    @Override
    public void fillModelWithVisitData(Visit visit) {
        rhythmEcgModel.fillModelWithVisitData(visit);
    }

    @Override
    public Visit fillVisitDataWithModel(Visit visit) {
        return rhythmEcgModel.fillVisitDataWithModel(visit);
    }

    @Override
    public BooleanProperty revalidateRecordingEnabledProperty() {
        return rhythmEcgModel.revalidateRecordingEnabledProperty();
    }

    @Override
    public BooleanProperty editRecordingEnabledProperty() {
        return rhythmEcgModel.editRecordingEnabledProperty();
    }

    @Override
    public StringProperty recordingUUIDProperty() {
        return rhythmEcgModel.recordingUUIDProperty();
    }

    @Override
    public StringProperty externalRecordingIdProperty() {
        return rhythmEcgModel.externalRecordingIdProperty();
    }

    @Override
    public StringProperty acquiringTechnicianProperty() {
        return rhythmEcgModel.acquiringTechnicianProperty();
    }

    @Override
    public StringProperty acquiringInstituteProperty() {
        return rhythmEcgModel.acquiringInstituteProperty();
    }

    @Override
    public StringProperty acquiringDepartmentProperty() {
        return rhythmEcgModel.acquiringDepartmentProperty();
    }

    @Override
    public StringProperty relatedDepartmentProperty() {
        return rhythmEcgModel.relatedDepartmentProperty();
    }

    @Override
    public StringProperty relatedInstituteProperty() {
        return rhythmEcgModel.relatedInstituteProperty();
    }

    @Override
    public ObjectProperty<Period> ageProperty() {
        return rhythmEcgModel.ageProperty();
    }

    @Override
    public ObjectProperty<Integer> recordingHeightProperty() {
        return rhythmEcgModel.recordingHeightProperty();
    }

    @Override
    public ObjectProperty<Integer> recordingWeightProperty() {
        return rhythmEcgModel.recordingWeightProperty();
    }

    @Override
    public ObjectBinding<Float> recordingBMIBinding() {
        return rhythmEcgModel.recordingBMIBinding();
    }

    @Override
    public ObjectProperty<EPacemaker> recordingPacemakerProperty() {
        return rhythmEcgModel.recordingPacemakerProperty();
    }

    @Override
    public StringProperty deviceIdProperty() {
        return rhythmEcgModel.deviceIdProperty();
    }

    @Override
    public StringProperty deviceModelProperty() {
        return rhythmEcgModel.deviceModelProperty();
    }

    @Override
    public StringProperty deviceVersionProperty() {
        return rhythmEcgModel.deviceVersionProperty();
    }

    @Override
    public StringProperty applicationIdProperty() {
        return rhythmEcgModel.applicationIdProperty();
    }

    @Override
    public StringProperty indicationProperty() {
        return rhythmEcgModel.indicationProperty();
    }

    @Override
    public ObjectProperty<Long> jobIdProperty() {
        return rhythmEcgModel.jobIdProperty();
    }

    @Override
    public StringProperty roomProperty() {
        return rhythmEcgModel.roomProperty();
    }

    @Override
    public ListProperty<Medication> getMedications() {
        return rhythmEcgModel.getMedications();
    }

    @Override
    public ReadOnlyBooleanProperty digitalisProperty() {
        return rhythmEcgModel.digitalisProperty();
    }

    @Override
    public StringProperty recordingCommentProperty() {
        return rhythmEcgModel.recordingCommentProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingEndTimeProperty() {
        return rhythmEcgModel.recordingEndTimeProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return rhythmEcgModel.recordingStartTimeProperty();
    }

    @Override
    public IntegerProperty timeZoneOffsetProperty() {
        return rhythmEcgModel.timeZoneOffsetProperty();
    }

    @Override
    public StringProperty serialNrProperty() {
        return rhythmEcgModel.serialNrProperty();
    }

    @Override
    public ObjectProperty<RecordingLock> recordingLockProperty() {
        return rhythmEcgModel.recordingLockProperty();
    }

    @Override
    public BooleanProperty readStateProperty() {
        return rhythmEcgModel.readStateProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ERecordingSyncState> syncStateProperty() {
        return rhythmEcgModel.syncStateProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ERecordingState> recordingStateProperty() {
        return rhythmEcgModel.recordingStateProperty();
    }

    @Override
    public ObjectProperty<EInterpretationCategory> interpretationCategoryProperty() {
        return rhythmEcgModel.interpretationCategoryProperty();
    }

    @Override
    public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty() {
        return rhythmEcgModel.interpretationAlgorithmProperty();
    }

    @Override
    public ObjectProperty<ERecordingType> recordingTypeProperty() {
        return rhythmEcgModel.recordingTypeProperty();
    }

    @Override
    public StringProperty orderIdProperty() {
        return rhythmEcgModel.orderIdProperty();
    }

    @Override
    public StringProperty orderProtocolProperty() {
        return rhythmEcgModel.orderProtocolProperty();
    }

    @Override
    public ObjectProperty<ECardioVascularDisease> cardioVascularDiseaseProperty() {
        return rhythmEcgModel.cardioVascularDiseaseProperty();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease1Property() {
        return rhythmEcgModel.additionalDisease1Property();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease2Property() {
        return rhythmEcgModel.additionalDisease2Property();
    }

    @Override
    public ObjectProperty<EConsciousness> consciousnessProperty() {
        return rhythmEcgModel.consciousnessProperty();
    }

    @Override
    public ObjectProperty<ESmokingStatus> smokingStatusProperty() {
        return rhythmEcgModel.smokingStatusProperty();
    }

    @Override
    public StringProperty genericData1Property() {
        return rhythmEcgModel.genericData1Property();
    }

    @Override
    public StringProperty genericData2Property() {
        return rhythmEcgModel.genericData2Property();
    }

    @Override
    public StringProperty genericData3Property() {
        return rhythmEcgModel.genericData3Property();
    }

    @Override
    public StringProperty trialIdProperty() {
        return rhythmEcgModel.trialIdProperty();
    }

    @Override
    public StringProperty trialOIDProperty() {
        return rhythmEcgModel.trialOIDProperty();
    }

    @Override
    public StringProperty visitCodeProperty() {
        return rhythmEcgModel.visitCodeProperty();
    }

    @Override
    public StringProperty studySiteIdProperty() {
        return rhythmEcgModel.studySiteIdProperty();
    }

    @Override
    public StringProperty studySiteOIDProperty() {
        return rhythmEcgModel.studySiteOIDProperty();
    }

    @Override
    public StringProperty randomizationIdProperty() {
        return rhythmEcgModel.randomizationIdProperty();
    }

    @Override
    public StringProperty studyIdProperty() {
        return rhythmEcgModel.studyIdProperty();
    }

    @Override
    public StringProperty studyDescriptionProperty() {
        return rhythmEcgModel.studyDescriptionProperty();
    }

    @Override
    public StringProperty diagnosisProperty() {
        return rhythmEcgModel.diagnosisProperty();
    }

    @Override
    public StringProperty orderingProviderProperty() {
        return rhythmEcgModel.orderingProviderProperty();
    }

    @Override
    public BooleanProperty emergencyProperty() {
        return rhythmEcgModel.emergencyProperty();
    }

    @Override
    public ObjectProperty<RecordingFile> semaFileProperty() {
        return rhythmEcgModel.semaFileProperty();
    }

    @Override
    public ObjectProperty<RecordingFile> refFileProperty() {
        return rhythmEcgModel.refFileProperty();
    }

    @Override
    public ObservableList<RecordingFile> getPdfFiles() {
        return rhythmEcgModel.getPdfFiles();
    }

    @Override
    public BooleanExpression hasNoPdfBinding() {
        return rhythmEcgModel.hasNoPdfBinding();
    }

    @Override
    public BooleanProperty newRecordingProperty() {
        return rhythmEcgModel.newRecordingProperty();
    }

    @Override
    public BooleanProperty readOnlyProperty() {
        return rhythmEcgModel.readOnlyProperty();
    }

    @Override
    public BooleanExpression editableBinding() {
        return rhythmEcgModel.editableBinding();
    }

    @Override
    public void fillModelWithRecordingData(Recording recording) {
        rhythmEcgModel.fillModelWithRecordingData(recording);
    }

    @Override
    public Recording fillRecordingDataWithModel(Recording recording) {
        return rhythmEcgModel.fillRecordingDataWithModel(recording);
    }

    @Override
    public Recording fillInterpretationDataWithModel(Recording r) {
        return rhythmEcgModel.fillInterpretationDataWithModel(r);
    }

    @Override
    public void fillModelWithInterpretationData(Recording r) {
        rhythmEcgModel.fillModelWithInterpretationData(r);
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty() {
        return rhythmEcgModel.latestInterpretationProperty();
    }

    @Override
    public ObjectProperty<Interpretation> editedInterpretationProperty() {
        return rhythmEcgModel.editedInterpretationProperty();
    }

    @Override
    public BooleanProperty automaticInterpretationEnabledProperty() {
        return rhythmEcgModel.automaticInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty editInterpretationEnabledProperty() {
        return rhythmEcgModel.editInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty validateInterpretationEnabledProperty() {
        return rhythmEcgModel.validateInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty revalidateInterpretationEnabledProperty() {
        return rhythmEcgModel.revalidateInterpretationEnabledProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty() {
        return rhythmEcgModel.describedByProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty() {
        return rhythmEcgModel.validatedByProperty();
    }

    @Override
    public ObservableList<Interpretation> getInterpretations() {
        return rhythmEcgModel.getInterpretations();
    }

    @Override
    public BooleanProperty recordingEditableProperty() {
        return rhythmEcgModel.recordingEditableProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty() {
        return rhythmEcgModel.activeInterpretationProperty();
    }

    @Override
    public ReadOnlyStringProperty counterProperty() {
        return rhythmEcgModel.counterProperty();
    }

    @Override
    public ReadOnlyStringProperty headerProperty() {
        return rhythmEcgModel.headerProperty();
    }

    @Override
    public BooleanExpression interpretationValidatableBinding() {
        return rhythmEcgModel.interpretationValidatableBinding();
    }

    @Override
    public BooleanExpression interpretationEditableBinding() {
        return rhythmEcgModel.interpretationEditableBinding();
    }

    @Override
    public BooleanExpression isNewestInterpretation() {
        return rhythmEcgModel.isNewestInterpretation();
    }

    @Override
    public BooleanExpression isOldestInterpretation() {
        return rhythmEcgModel.isOldestInterpretation();
    }

    @Override
    public void selectNewerInterpretation() {
        rhythmEcgModel.selectNewerInterpretation();
    }

    @Override
    public void selectOlderInterpretation() {
        rhythmEcgModel.selectOlderInterpretation();
    }

    @Override
    public void duplicateNewestInterpretationIfNecessary(String text, Set<TextBlockRef> textBlockRefs) {
        rhythmEcgModel.duplicateNewestInterpretationIfNecessary(text, textBlockRefs);
    }

    @Override
    public void updateInterpretationCategory() {
        rhythmEcgModel.updateInterpretationCategory();
    }

    @Override
    public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty() {
        return rhythmEcgModel.categoryOfActiveInterpretationProperty();
    }

    @Override
    public void validateNewestInterpretation() {
        rhythmEcgModel.validateNewestInterpretation();
    }

    @Override
    public void addInterpretation(Interpretation newInterpretation) {
        rhythmEcgModel.addInterpretation(newInterpretation);
    }

    @Override
    public void switchToManual() {
        rhythmEcgModel.switchToManual();
    }

    @Override
    public ObjectProperty<ELeadConfiguration> leadconfigProperty() {
        return rhythmEcgModel.leadconfigProperty();
    }

    @Override
    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty() {
        return rhythmEcgModel.powerlineFilterProperty();
    }

    @Override
    public ObjectProperty<EApplicableFilter> displayFilterProperty() {
        return rhythmEcgModel.displayFilterProperty();
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> rhythmSampleDataProperty() {
        return rhythmEcgModel.rhythmSampleDataProperty();
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty() {
        return rhythmEcgModel.filteredRhythmSampleDataProperty();
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> hrTrendSampleDataProperty() {
        return rhythmEcgModel.hrTrendSampleDataProperty();
    }

    @Override
    public ReadOnlyBooleanProperty filteringProperty() {
        return rhythmEcgModel.filteringProperty();
    }

    @Override
    public ObjectProperty<IEventList> latestEventListProperty() {
        return rhythmEcgModel.latestEventListProperty();
    }

    @Override
    public ObjectProperty<Event> selectedEventProperty() {
        return rhythmEcgModel.selectedEventProperty();
    }

    @Override
    public ObservableList<EEventType> getDefaultEventTypes() {
        return rhythmEcgModel.getDefaultEventTypes();
    }

    @Override
    public ObservableList<EEventType> getSelectedEventTypes() {
        return rhythmEcgModel.getSelectedEventTypes();
    }

    @Override
    public ObjectProperty<Predicate<? super Event>> eventFilterProperty() {
        return rhythmEcgModel.eventFilterProperty();
    }

    @Override
    public IntegerProperty startTimeProperty() {
        return rhythmEcgModel.startTimeProperty();
    }

    @Override
    public ObjectProperty<Integer> nextViewStartTimeProperty() {
        return rhythmEcgModel.nextViewStartTimeProperty();
    }

    @Override
    public ObjectProperty<ISignal> rhythmLeadProperty() {
        return rhythmEcgModel.rhythmLeadProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty() {
        return rhythmEcgModel.rhythmAmplitudeProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> rhythmSpeedProperty() {
        return rhythmEcgModel.rhythmSpeedProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> continuousAmplitudeProperty() {
        return rhythmEcgModel.continuousAmplitudeProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> continuousSpeedProperty() {
        return rhythmEcgModel.continuousSpeedProperty();
    }

    @Override
    public void fillModelWithRhythmEcgData(RestingRhythmEcgData recordingData) {
        rhythmEcgModel.fillModelWithRhythmEcgData(recordingData);
    }

    @Override
    public RestingRhythmEcgData fillRhythmEcgDataWithModel(RestingRhythmEcgData recordingData) {
        return rhythmEcgModel.fillRhythmEcgDataWithModel(recordingData);
    }

    @Override
    public void clearRecordingData() {
        rhythmEcgModel.clearRecordingData();
    }
}
