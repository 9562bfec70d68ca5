/*
 * Gathers four separate recording models behind one object, so that a rescue recording view can
 * read and edit everything through a single model. Nearly every method forwards to one of four
 * delegates built in the constructor. The rescue model supplies the waveform, patient, visit,
 * recording, event and compression-statistics properties. The related-, changed- and
 * preload-recording models each answer their own small interface. State lives in the delegates, so
 * anything a caller binds to or sets here acts on a delegate's object; this class adds only a
 * start-time property, a nullable next-view start time and the privilege bindings made at
 * construction.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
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
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.recording.model.ChangedRecordingsModel;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.recording.model.PreloadRecordingModel;
import ch.schiller.recording.model.RelatedRecordingsModel;
import ch.schiller.recording.rescue.analyze.CCIntervention;
import ch.schiller.recording.rescue.ui.IRescueModel;
import ch.schiller.recording.rescue.ui.RescueModel;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.settings.EImpedanceAmplitude;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.usermanagement.model.EPrivilege;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.function.Predicate;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

import javax.annotation.Nullable;

/**
 * Being final, the class cannot be subclassed. Because it implements all four interfaces, one
 * instance can be handed to any code expecting one of them, and each interface's methods are
 * routed to the matching delegate field below.
 */
public final class SemaRescueModel implements IRescueModel, IRelatedRecordingsModel, IChangedRecordingsModel, IPreloadRecordingModel {

    /**
     * Backs every IRescueModel method, the dirty tracking and revert, and the two permission
     * properties that the constructor binds.
     */
    private final IRescueModel rescueModel;
    /**
     * Only getChangedRecordings, getChangedPatients and reset reach this delegate.
     */
    private final IChangedRecordingsModel changedRecordingsModel;
    /**
     * Only getRelatedRecordings and reset reach this delegate.
     */
    private final IRelatedRecordingsModel relatedRecordingsModel;
    /**
     * Only the two preloaded-recording properties and reset reach this delegate.
     */
    private final IPreloadRecordingModel preloadRecordingModel;
    /**
     * Starts at 0 and is owned by this class rather than by a delegate. reset() does not touch it,
     * so a value set for one recording stays until a caller sets it again.
     */
    private final IntegerProperty startTime = new SimpleIntegerProperty(0);
    /**
     * Null means no pending start time. Only the setter and getter below use it, and reset() does
     * not clear it.
     */
    @Nullable private Integer nextViewStartTime = null;

    /**
     * Each instance creates its own delegates, so two SemaRescueModel objects never share state
     * through these fields.
     */
    public SemaRescueModel() {
        rescueModel = new RescueModel();
        changedRecordingsModel = new ChangedRecordingsModel();
        relatedRecordingsModel = new RelatedRecordingsModel();
        preloadRecordingModel = new PreloadRecordingModel();

        // These binds must come after the delegates are created, because
        // editRecordingEnabledProperty() reads rescueModel, which would still be null before the
        // assignment above. Once bound, the property follows the EditRecording privilege, and
        // JavaFX rejects a direct set() on a bound property with a RuntimeException.
        editRecordingEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.EditRecording));
        // The service is looked up a second time rather than reused from the line above, so this
        // bind uses whatever the lookup returns at this moment, keyed on the
        // RevalidateInterpretation privilege.
        revalidateRecordingEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.RevalidateInterpretation));
    }

    /**
     * From here through timeZoneOffsetProperty, each IRescueModel method returns exactly what
     * rescueModel returns, with no wrapping. Listeners and bindings a caller attaches therefore
     * land on the rescue model's own properties.
     */
    @Override
    public ObjectProperty<ELeadConfiguration> leadConfigProperty() {
        return rescueModel.leadConfigProperty();
    }

    @Override
    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty() {
        return rescueModel.powerlineFilterProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty() {
        return rescueModel.rhythmAmplitudeProperty();
    }

    @Override
    public ObjectProperty<ISignal> rhythmLeadProperty() {
        return rescueModel.rhythmLeadProperty();
    }

    @Override
    public ObjectProperty<EImpedanceAmplitude> impedanceAmplitudeProperty() {
        return rescueModel.impedanceAmplitudeProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> speedProperty() {
        return rescueModel.speedProperty();
    }

    /**
     * This class applies no range or ordering check between the lower and higher compression-rate
     * and depth thresholds. Any such rule has to be kept by the rescue model or by the code that
     * sets these values.
     */
    @Override
    public IntegerProperty lowerCcRateThresholdProperty() {
        return rescueModel.lowerCcRateThresholdProperty();
    }

    @Override
    public IntegerProperty higherCcRateThresholdProperty() {
        return rescueModel.higherCcRateThresholdProperty();
    }

    @Override
    public IntegerProperty lowerDepthThresholdProperty() {
        return rescueModel.lowerDepthThresholdProperty();
    }

    @Override
    public IntegerProperty higherDepthThresholdProperty() {
        return rescueModel.higherDepthThresholdProperty();
    }

    /**
     * The delegate's observable list is passed on as is, without being copied here. Changes a
     * caller makes to it are changes to the rescue model's list.
     */
    @Override
    public ObservableList<IImmutableSampleList2D> getTrendDataLists() {
        return rescueModel.getTrendDataLists();
    }

    @Override
    public ObservableList<ISignal> getTrendSignals() {
        return rescueModel.getTrendSignals();
    }

    /**
     * This is a binding, not a property, so callers can observe it but not set it. Its value is
     * computed inside the rescue model.
     */
    @Override
    public BooleanBinding rhythmSampleDataFilteredBinding() {
        return rescueModel.rhythmSampleDataFilteredBinding();
    }

    /**
     * The sample-data properties are read-only through this type. Their values are produced inside
     * the rescue model, for example when it is filled from rescue data.
     */
    @Override
    public ReadOnlyObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty() {
        return rescueModel.filteredRhythmSampleDataProperty();
    }

    @Override
    public ReadOnlyObjectProperty<IImmutableSampleList2D> rhythmSampleDataProperty() {
        return rescueModel.rhythmSampleDataProperty();
    }

    @Override
    public ReadOnlyObjectProperty<IImmutableSampleList2D> defiSampleDataProperty() {
        return rescueModel.defiSampleDataProperty();
    }

    @Override
    public ReadOnlyObjectProperty<IImmutableSampleList2D> impedanceSampleDataProperty() {
        return rescueModel.impedanceSampleDataProperty();
    }

    /**
     * The display filter is writable, while the filtering flag below is exposed read-only. Callers
     * choose a filter and can watch the flag, but cannot set it.
     */
    @Override
    public ObjectProperty<EApplicableFilter> displayFilterProperty() {
        return rescueModel.displayFilterProperty();
    }

    @Override
    public ReadOnlyBooleanProperty filteringProperty() {
        return rescueModel.filteringProperty();
    }

    /**
     * Only the rescue model receives the rescue data. The changed, related and preload models are
     * left as they were.
     */
    @Override
    public void fillModelWithRescueData(RescueData rescueData) {
        rescueModel.fillModelWithRescueData(rescueData);
    }

    /**
     * Returns whatever the delegate returns; this class neither inspects nor replaces the result.
     */
    @Override
    public RescueData fillRescueDataWithModel(RescueData rescueData) {
        return rescueModel.fillRescueDataWithModel(rescueData);
    }

    /**
     * The patient identity and demographic properties that follow are writable properties of the
     * rescue model. Setting one here changes the rescue model's state directly.
     */
    @Override
    public StringProperty patientUUIDProperty() {
        return rescueModel.patientUUIDProperty();
    }

    @Override
    public StringProperty patientIdProperty() {
        return rescueModel.patientIdProperty();
    }

    @Override
    public ObjectProperty<LocalDate> dateOfBirthProperty() {
        return rescueModel.dateOfBirthProperty();
    }

    @Override
    public ObjectProperty<EEthnicity> ethnicityProperty() {
        return rescueModel.ethnicityProperty();
    }

    @Override
    public StringProperty firstnameProperty() {
        return rescueModel.firstnameProperty();
    }

    @Override
    public ObjectProperty<EGender> genderProperty() {
        return rescueModel.genderProperty();
    }

    @Override
    public ObjectProperty<Integer> patientHeightProperty() {
        return rescueModel.patientHeightProperty();
    }

    @Override
    public StringProperty lastnameProperty() {
        return rescueModel.lastnameProperty();
    }

    @Override
    public ObjectProperty<EPacemaker> patientPacemakerProperty() {
        return rescueModel.patientPacemakerProperty();
    }

    @Override
    public ObjectProperty<Integer> patientWeightProperty() {
        return rescueModel.patientWeightProperty();
    }

    /**
     * A derived value owned by the delegate. As a binding it has no setter, so it can only be
     * observed, never edited through this model.
     */
    @Override
    public ObjectBinding<Float> patientBMIBinding() {
        return rescueModel.patientBMIBinding();
    }

    /**
     * Patient data flows only between the Patient object and the rescue model. None of the other
     * three delegates takes part.
     */
    @Override
    public void fillModelWithPatientData(Patient patient) {
        rescueModel.fillModelWithPatientData(patient);
    }

    /**
     * The returned Patient comes from the delegate; whether it is the argument itself is decided
     * there.
     */
    @Override
    public Patient fillPatientDataWithModel(Patient patient) {
        return rescueModel.fillPatientDataWithModel(patient);
    }

    @Override
    public IntegerProperty patientDatasourceProperty() {
        return rescueModel.patientDatasourceProperty();
    }

    @Override
    public StringProperty accountNumberProperty() {
        return rescueModel.accountNumberProperty();
    }

    @Override
    public StringProperty anamneseProperty() {
        return rescueModel.anamneseProperty();
    }

    @Override
    public StringProperty maidenNameProperty() {
        return rescueModel.maidenNameProperty();
    }

    @Override
    public StringProperty socialSecurityNumberProperty() {
        return rescueModel.socialSecurityNumberProperty();
    }

    @Override
    public ReadOnlyObjectProperty<CCIntervention> ccInterventionProperty() {
        return rescueModel.ccInterventionProperty();
    }

    /**
     * Clears all four delegates in a fixed order: rescue, changed, related, preload. startTime and
     * nextViewStartTime are not reset, so callers that need fresh values must set them separately.
     */
    @Override
    public void reset() {
        rescueModel.reset();
        changedRecordingsModel.reset();
        relatedRecordingsModel.reset();
        preloadRecordingModel.reset();
    }

    /**
     * Reflects only the rescue model's changes. Entries in the changed, related or preload models
     * do not make this binding true.
     */
    @Override
    public BooleanExpression dirtyBinding() {
        return rescueModel.dirtyBinding();
    }

    /**
     * Answers for properties tracked by the rescue model. Passing a property owned by another
     * delegate, or startTime, is answered by the rescue model alone.
     */
    @Override
    public boolean isDirty(Property<?> property) {
        return rescueModel.isDirty(property);
    }

    /**
     * Reverts only the rescue model. Unlike reset(), the changed, related and preload models keep
     * their contents.
     */
    @Override
    public void revertChanges() {
        rescueModel.revertChanges();
    }

    /**
     * Visit identity, physician, institute, department and location fields follow, each as a
     * writable property held by the rescue model.
     */
    @Override
    public StringProperty visitUUIDProperty() {
        return rescueModel.visitUUIDProperty();
    }

    @Override
    public StringProperty visitIdProperty() {
        return rescueModel.visitIdProperty();
    }

    @Override
    public StringProperty attendingPhysicianProperty() {
        return rescueModel.attendingPhysicianProperty();
    }

    @Override
    public StringProperty attendingInstituteProperty() {
        return rescueModel.attendingInstituteProperty();
    }

    @Override
    public StringProperty attendingDepartmentProperty() {
        return rescueModel.attendingDepartmentProperty();
    }

    @Override
    public StringProperty locationProperty() {
        return rescueModel.locationProperty();
    }

    @Override
    public StringProperty referringPhysicianProperty() {
        return rescueModel.referringPhysicianProperty();
    }

    @Override
    public StringProperty referringInstituteProperty() {
        return rescueModel.referringInstituteProperty();
    }

    @Override
    public StringProperty referringDepartmentProperty() {
        return rescueModel.referringDepartmentProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> visitStartTimeProperty() {
        return rescueModel.visitStartTimeProperty();
    }

    @Override
    public IntegerProperty visitDatasourceProperty() {
        return rescueModel.visitDatasourceProperty();
    }

    /**
     * Visit data moves only between the Visit object and the rescue model, in the same way as the
     * patient pair above.
     */
    @Override
    public void fillModelWithVisitData(Visit visit) {
        rescueModel.fillModelWithVisitData(visit);
    }

    @Override
    public Visit fillVisitDataWithModel(Visit visit) {
        return rescueModel.fillVisitDataWithModel(visit);
    }

    /**
     * The constructor has bound the returned property to a privilege, so it is driven by that
     * privilege. A direct set() fails until the property is unbound.
     */
    @Override
    public BooleanProperty editRecordingEnabledProperty() {
        return rescueModel.editRecordingEnabledProperty();
    }

    @Override
    public BooleanProperty revalidateRecordingEnabledProperty() {
        return rescueModel.revalidateRecordingEnabledProperty();
    }

    /**
     * The recording-level properties that follow belong to the rescue model. Note that height,
     * weight, pacemaker and BMI here are separate from the patient's properties of the same kind.
     */
    @Override
    public StringProperty recordingUUIDProperty() {
        return rescueModel.recordingUUIDProperty();
    }

    @Override
    public StringProperty externalRecordingIdProperty() {
        return rescueModel.externalRecordingIdProperty();
    }

    @Override
    public StringProperty acquiringTechnicianProperty() {
        return rescueModel.acquiringTechnicianProperty();
    }

    @Override
    public StringProperty acquiringInstituteProperty() {
        return rescueModel.acquiringInstituteProperty();
    }

    @Override
    public StringProperty acquiringDepartmentProperty() {
        return rescueModel.acquiringDepartmentProperty();
    }

    @Override
    public StringProperty relatedDepartmentProperty() {
        return rescueModel.relatedDepartmentProperty();
    }

    @Override
    public StringProperty relatedInstituteProperty() {
        return rescueModel.relatedInstituteProperty();
    }

    @Override
    public ObjectProperty<Period> ageProperty() {
        return rescueModel.ageProperty();
    }

    @Override
    public ObjectProperty<Integer> recordingHeightProperty() {
        return rescueModel.recordingHeightProperty();
    }

    @Override
    public ObjectProperty<Integer> recordingWeightProperty() {
        return rescueModel.recordingWeightProperty();
    }

    /**
     * Like the patient BMI binding, this is a derived, observe-only value kept by the rescue
     * model.
     */
    @Override
    public ObjectBinding<Float> recordingBMIBinding() {
        return rescueModel.recordingBMIBinding();
    }

    @Override
    public ObjectProperty<EPacemaker> recordingPacemakerProperty() {
        return rescueModel.recordingPacemakerProperty();
    }

    @Override
    public StringProperty applicationIdProperty() {
        return rescueModel.applicationIdProperty();
    }

    @Override
    public StringProperty deviceIdProperty() {
        return rescueModel.deviceIdProperty();
    }

    @Override
    public StringProperty deviceModelProperty() {
        return rescueModel.deviceModelProperty();
    }

    @Override
    public StringProperty deviceVersionProperty() {
        return rescueModel.deviceVersionProperty();
    }

    @Override
    public StringProperty indicationProperty() {
        return rescueModel.indicationProperty();
    }

    @Override
    public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty() {
        return rescueModel.interpretationAlgorithmProperty();
    }

    @Override
    public ObjectProperty<Long> jobIdProperty() {
        return rescueModel.jobIdProperty();
    }

    @Override
    public StringProperty roomProperty() {
        return rescueModel.roomProperty();
    }

    /**
     * Returns the delegate's ListProperty itself. Adding or removing medications here edits the
     * rescue model's list.
     */
    @Override
    public ListProperty<Medication> getMedications() {
        return rescueModel.getMedications();
    }

    /**
     * Read-only through this type, so callers can watch this flag but cannot set it.
     */
    @Override
    public ReadOnlyBooleanProperty digitalisProperty() {
        return rescueModel.digitalisProperty();
    }

    @Override
    public StringProperty recordingCommentProperty() {
        return rescueModel.recordingCommentProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingEndTimeProperty() {
        return rescueModel.recordingEndTimeProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return rescueModel.recordingStartTimeProperty();
    }

    /**
     * The start and end times above are writable, but the duration is exposed read-only. Callers
     * change it only by changing what the rescue model derives it from.
     */
    @Override
    public ReadOnlyObjectProperty<Duration> recordingDurationProperty() {
        return rescueModel.recordingDurationProperty();
    }

    @Override
    public StringProperty serialNrProperty() {
        return rescueModel.serialNrProperty();
    }

    @Override
    public ObjectProperty<RecordingLock> recordingLockProperty() {
        return rescueModel.recordingLockProperty();
    }

    @Override
    public BooleanProperty readStateProperty() {
        return rescueModel.readStateProperty();
    }

    /**
     * Both the sync state and the recording state are read-only here, so neither can be changed
     * through this model.
     */
    @Override
    public ReadOnlyObjectProperty<ERecordingSyncState> syncStateProperty() {
        return rescueModel.syncStateProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ERecordingState> recordingStateProperty() {
        return rescueModel.recordingStateProperty();
    }

    @Override
    public ObjectProperty<ERecordingType> recordingTypeProperty() {
        return rescueModel.recordingTypeProperty();
    }

    @Override
    public StringProperty orderIdProperty() {
        return rescueModel.orderIdProperty();
    }

    @Override
    public StringProperty orderProtocolProperty() {
        return rescueModel.orderProtocolProperty();
    }

    @Override
    public ObjectProperty<ECardioVascularDisease> cardioVascularDiseaseProperty() {
        return rescueModel.cardioVascularDiseaseProperty();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease1Property() {
        return rescueModel.additionalDisease1Property();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease2Property() {
        return rescueModel.additionalDisease2Property();
    }

    @Override
    public ObjectProperty<EConsciousness> consciousnessProperty() {
        return rescueModel.consciousnessProperty();
    }

    @Override
    public ObjectProperty<ESmokingStatus> smokingStatusProperty() {
        return rescueModel.smokingStatusProperty();
    }

    @Override
    public StringProperty genericData1Property() {
        return rescueModel.genericData1Property();
    }

    @Override
    public StringProperty genericData2Property() {
        return rescueModel.genericData2Property();
    }

    @Override
    public StringProperty genericData3Property() {
        return rescueModel.genericData3Property();
    }

    @Override
    public BooleanProperty emergencyProperty() {
        return rescueModel.emergencyProperty();
    }

    @Override
    public StringProperty studyIdProperty() {
        return rescueModel.studyIdProperty();
    }

    @Override
    public StringProperty studyDescriptionProperty() {
        return rescueModel.studyDescriptionProperty();
    }

    @Override
    public StringProperty diagnosisProperty() {
        return rescueModel.diagnosisProperty();
    }

    @Override
    public StringProperty orderingProviderProperty() {
        return rescueModel.orderingProviderProperty();
    }

    /**
     * The SEMA and reference file properties are writable, while the PDF files come as the
     * delegate's observable list.
     */
    @Override
    public ObjectProperty<RecordingFile> semaFileProperty() {
        return rescueModel.semaFileProperty();
    }

    @Override
    public ObjectProperty<RecordingFile> refFileProperty() {
        return rescueModel.refFileProperty();
    }

    @Override
    public ObservableList<RecordingFile> getPdfFiles() {
        return rescueModel.getPdfFiles();
    }

    @Override
    public BooleanProperty readOnlyProperty() {
        return rescueModel.readOnlyProperty();
    }

    /**
     * Both of these are expressions, so they can be observed but never set through this model.
     */
    @Override
    public BooleanExpression editableBinding() {
        return rescueModel.editableBinding();
    }

    @Override
    public BooleanExpression hasNoPdfBinding() {
        return rescueModel.hasNoPdfBinding();
    }

    @Override
    public BooleanProperty newRecordingProperty() {
        return rescueModel.newRecordingProperty();
    }

    /**
     * Recording data moves only between the Recording object and the rescue model.
     */
    @Override
    public void fillModelWithRecordingData(Recording recording) {
        rescueModel.fillModelWithRecordingData(recording);
    }

    @Override
    public Recording fillRecordingDataWithModel(Recording recording) {
        return rescueModel.fillRecordingDataWithModel(recording);
    }

    @Override
    public ObjectProperty<EInterpretationCategory> interpretationCategoryProperty() {
        return rescueModel.interpretationCategoryProperty();
    }

    /**
     * The selected event, both event lists, the event-type lists and the event filter predicate
     * are all the rescue model's. Changing the filter here changes the predicate the rescue model
     * holds.
     */
    @Override
    public ObjectProperty<Event> selectedEventProperty() {
        return rescueModel.selectedEventProperty();
    }

    @Override
    public ObjectProperty<IEventList> latestEventListProperty() {
        return rescueModel.latestEventListProperty();
    }

    @Override
    public ObjectProperty<IEventList> originalEventListProperty() {
        return rescueModel.originalEventListProperty();
    }

    @Override
    public ObservableList<EEventType> getDefaultEventTypes() {
        return rescueModel.getDefaultEventTypes();
    }

    @Override
    public ObservableList<EEventType> getSelectedEventTypes() {
        return rescueModel.getSelectedEventTypes();
    }

    @Override
    public ObjectProperty<Predicate<? super Event>> eventFilterProperty() {
        return rescueModel.eventFilterProperty();
    }

    /**
     * This is the first method that does not go to rescueModel; only related recordings come from
     * the related-recordings delegate.
     */
    @Override
    public ObservableList<SimpleRecording> getRelatedRecordings() {
        return relatedRecordingsModel.getRelatedRecordings();
    }

    /**
     * Both changed-recording lists come from the changed-recordings delegate, so dirtyBinding()
     * does not reflect them.
     */
    @Override
    public ObservableList<Recording> getChangedRecordings() {
        return changedRecordingsModel.getChangedRecordings();
    }

    @Override
    public ObservableList<Patient> getChangedPatients() {
        return changedRecordingsModel.getChangedPatients();
    }

    /**
     * Both preload properties are served by the preload delegate and are cleared only through
     * reset().
     */
    @Override
    public ObjectProperty<Recording> preloadedRecordingProperty() {
        return preloadRecordingModel.preloadedRecordingProperty();
    }

    @Override
    public ObjectProperty<RecordingData> preloadedRecordingDataProperty() {
        return preloadRecordingModel.preloadedRecordingDataProperty();
    }

    /**
     * The compression, analysis, shock and electrode statistics from here on are read-only views
     * of values the rescue model computes. This class offers no way to set them.
     */
    @Override
    public ReadOnlyObjectProperty<Duration> compressionDurationProperty() {
        return rescueModel.compressionDurationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> noCompressionDurationProperty() {
        return rescueModel.noCompressionDurationProperty();
    }

    @Override
    public ReadOnlyDoubleProperty compressionFactorProperty() {
        return rescueModel.compressionFactorProperty();
    }

    @Override
    public ReadOnlyDoubleProperty noCompressionFactorProperty() {
        return rescueModel.noCompressionFactorProperty();
    }

    @Override
    public ReadOnlyDoubleProperty analysisFactorProperty() {
        return rescueModel.analysisFactorProperty();
    }

    @Override
    public ReadOnlyDoubleProperty electrodeDisconnectedFactorProperty() {
        return rescueModel.electrodeDisconnectedFactorProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> adequateCompressionDurationProperty() {
        return rescueModel.adequateCompressionDurationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> inaccurateCompressionDurationProperty() {
        return rescueModel.inaccurateCompressionDurationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> badCompressionDurationProperty() {
        return rescueModel.badCompressionDurationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> analysisDurationProperty() {
        return rescueModel.analysisDurationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> resuscitationDurationProperty() {
        return rescueModel.resuscitationDurationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> electrodeDisconnectedDurationProperty() {
        return rescueModel.electrodeDisconnectedDurationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ZonedDateTime> aedStartTimeProperty() {
        return rescueModel.aedStartTimeProperty();
    }

    @Override
    public ReadOnlyIntegerProperty shockAdvisedCountProperty() {
        return rescueModel.shockAdvisedCountProperty();
    }

    @Override
    public ReadOnlyIntegerProperty shockDeliveredCountProperty() {
        return rescueModel.shockDeliveredCountProperty();
    }

    @Override
    public ReadOnlyIntegerProperty interruptedAnalysisCountProperty() {
        return rescueModel.interruptedAnalysisCountProperty();
    }

    @Override
    public ReadOnlyIntegerProperty compressionDepthProperty() {
        return rescueModel.compressionDepthProperty();
    }

    @Override
    public ReadOnlyIntegerProperty compressionRateProperty() {
        return rescueModel.compressionRateProperty();
    }

    /**
     * The last forwarded property, and a writable one, unlike the statistics just above it.
     */
    @Override
    public IntegerProperty timeZoneOffsetProperty() {
        return rescueModel.timeZoneOffsetProperty();
    }

    /**
     * Returns the same field object on every call, so every caller binding to it shares a single
     * value that only this class holds.
     */
    public IntegerProperty startTimeProperty() {
        return startTime;
    }

    /**
     * Accepts null, which clears any pending value.
     */
    public void setNextViewStartTime(Integer nextViewStartTime) {
        this.nextViewStartTime = nextViewStartTime;
    }

    /**
     * May return null. Unboxing the result straight into an int would throw a NullPointerException
     * when no value is set.
     */
    public Integer getNextViewStartTime() {
        return nextViewStartTime;
    }

    public StringProperty alternatePatientIdProperty() {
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

    public StringProperty visitCodeProperty() {
        throw new UnsupportedOperationException();
    }

    public StringProperty studySiteIdProperty() {
        throw new UnsupportedOperationException();
    }

    public StringProperty randomizationIdProperty() {
        throw new UnsupportedOperationException();
    }
}
