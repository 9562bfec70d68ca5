/*
 * Presents one resting-ECG editing model by putting several specialised models behind a single
 * object. Almost every IRestingEcgModel member forwards to an internal RestingEcgModel. Related,
 * changed and preloaded recordings go to their own models. The class itself holds only two pieces
 * of state: a list of recordings to compare and a work-item lock flag. The constructor binds the
 * permission flags of the delegate to the application's privilege and license observables. reset()
 * clears every delegate together with the local state. Placeholder replacement in interpretation
 * text is handed to a RestingEcgPlaceholderSupport, which reads its values back from this
 * composite.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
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
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.RecordingLock;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.model.ChangedRecordingsModel;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.recording.model.PreloadRecordingModel;
import ch.schiller.recording.model.RelatedRecordingsModel;
import ch.schiller.recording.recg.interpretation.RestingEcgPlaceholderSupport;
import ch.schiller.recording.recg.ui.EReinterpretationReason;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.recording.recg.ui.RestingEcgModel;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.interpretationeditor.InterpretationDocument;
import ch.schiller.ui.interpretationeditor.InterpretationPlaceholderSupport;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.usermanagement.model.EPrivilege;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Set;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Implements five interfaces but keeps almost no state of its own. Callers can use this one
 * instance wherever any of those interfaces is expected, and each call lands on the matching
 * delegate field below. Adding a member to IRestingEcgModel means adding a forwarding method here
 * too.
 */
public final class SemaRestingEcgModel implements IRestingEcgModel, IChangedRecordingsModel, IRelatedRecordingsModel, IPreloadRecordingModel, InterpretationPlaceholderSupport {

    /**
     * Local flag with no counterpart in any delegate. It is exposed through
     * workitemStateLockedProperty(), and reset() sets it back to false. Nothing in this class
     * reads it, so its meaning is set entirely by the callers that bind to it.
     */
    private final BooleanProperty workitemStateLocked = new SimpleBooleanProperty();
    /**
     * Created in the field initialiser, so it already exists when the constructor body runs and
     * binds its permission properties. Moving this creation into the constructor after those
     * bindings would cause a NullPointerException.
     */
    private final IRestingEcgModel restingEcgModel = new RestingEcgModel();
    /**
     * Backs getChangedRecordings() and getChangedPatients() only; reset() resets it first among
     * the delegates.
     */
    private final IChangedRecordingsModel changedRecordingsModel = new ChangedRecordingsModel();
    /**
     * Backs only getRelatedRecordings(); it is separate from compareRecordings, and the two lists
     * are never synchronised here.
     */
    private final IRelatedRecordingsModel relatedRecordingsModel = new RelatedRecordingsModel();
    /**
     * Holds the preloaded Recording and RecordingData properties; reset() resets it last among the
     * delegates.
     */
    private final IPreloadRecordingModel preloadRecordingModel = new PreloadRecordingModel();
    /**
     * Observable list owned by this class, not by any delegate. Its contents do not affect
     * dirtyBinding() and are not restored by revertChanges(); only reset() empties it.
     */
    private final ObservableList<SimpleRecording> compareRecordings = FXCollections.observableArrayList();
    /**
     * Built once per model. The date format, time format, height unit and weight unit settings are
     * passed in as raw ReadOnlyObjectProperty values from SemaRegionalSettings, and the first
     * constructor argument is true. The same instance serves every replacePlaceholders call on
     * this model.
     */
    private final RestingEcgPlaceholderSupport placeholderSupport
            = new RestingEcgPlaceholderSupport(true, (ReadOnlyObjectProperty) SemaRegionalSettings.DATE_FORMAT,
                    (ReadOnlyObjectProperty) SemaRegionalSettings.TIME_FORMAT,
                    (ReadOnlyObjectProperty) SemaRegionalSettings.HEIGHT_UNIT,
                    (ReadOnlyObjectProperty) SemaRegionalSettings.WEIGHT_UNIT);

    /**
     * Returns the live field itself, so callers add and remove entries directly on the model's
     * list, and any listeners on it see those changes.
     */
    public ObservableList<SimpleRecording> getCompareRecordings() {
        return compareRecordings;
    }

    /**
     * From here on, each property accessor returns the delegate's own property object, not a
     * wrapper. A caller that binds or listens to it therefore observes exactly what
     * RestingEcgModel updates.
     */
    @Override
    public BooleanProperty ccaaBypassProperty() {
        return restingEcgModel.ccaaBypassProperty();
    }

    /**
     * The recommendation and the reasons list returned just below both come from the delegate, so
     * they stay consistent with each other.
     */
    @Override
    public BooleanExpression isReinterpretationRecommended() {
        return restingEcgModel.isReinterpretationRecommended();
    }

    @Override
    public ObservableList<EReinterpretationReason> getReinterpretationReasons() {
        return restingEcgModel.getReinterpretationReasons();
    }

    @Override
    public BooleanProperty ccaaEnabledProperty() {
        return restingEcgModel.ccaaEnabledProperty();
    }

    @Override
    public ObjectProperty<Duration> ccaaChestPainTimeProperty() {
        return restingEcgModel.ccaaChestPainTimeProperty();
    }

    @Override
    public ObjectProperty<ELeadConfiguration> leadconfigProperty() {
        return restingEcgModel.leadconfigProperty();
    }

    /**
     * Both the current and the original average sample data come from the same delegate. Any
     * comparison between the two, for example in dirty tracking, happens inside RestingEcgModel.
     */
    @Override
    public ObjectProperty<IImmutableSampleList2D> averageSampleDataProperty() {
        return restingEcgModel.averageSampleDataProperty();
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> originalAverageSampleDataProperty() {
        return restingEcgModel.originalAverageSampleDataProperty();
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> rhythmSampleDataProperty() {
        return restingEcgModel.rhythmSampleDataProperty();
    }

    /**
     * Returns the delegate's binding object, so listeners attached here react to the delegate's
     * own recomputation.
     */
    @Override
    public BooleanBinding rhythmSampleDataFilteredBinding() {
        return restingEcgModel.rhythmSampleDataFilteredBinding();
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty() {
        return restingEcgModel.filteredRhythmSampleDataProperty();
    }

    @Override
    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty() {
        return restingEcgModel.measurementsProperty();
    }

    @Override
    public ObjectProperty<IImmutableMeasurementSet> originalMeasurementsProperty() {
        return restingEcgModel.originalMeasurementsProperty();
    }

    /**
     * Returns whatever object the delegate returns, which may be the argument or a different
     * instance. Callers should use the return value rather than assume the argument was filled in
     * place.
     */
    @Override
    public RestingEcgData fillRestingEcgDataWithModel(final RestingEcgData recordingData) {
        return restingEcgModel.fillRestingEcgDataWithModel(recordingData);
    }

    @Override
    public ObjectProperty<Integer> systolicBpProperty() {
        return restingEcgModel.systolicBpProperty();
    }

    @Override
    public ObjectProperty<Integer> diastolicBpProperty() {
        return restingEcgModel.diastolicBpProperty();
    }

    @Override
    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty() {
        return restingEcgModel.powerlineFilterProperty();
    }

    @Override
    public ObjectProperty<EApplicableFilter> displayFilterProperty() {
        return restingEcgModel.displayFilterProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty() {
        return restingEcgModel.rhythmAmplitudeProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> rhythmSpeedProperty() {
        return restingEcgModel.rhythmSpeedProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> averageAmplitudeProperty() {
        return restingEcgModel.averageAmplitudeProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> averageSpeedProperty() {
        return restingEcgModel.averageSpeedProperty();
    }

    @Override
    public ObjectProperty<ISignal> rhythmLead1Property() {
        return restingEcgModel.rhythmLead1Property();
    }

    @Override
    public ObjectProperty<ISignal> rhythmLead2Property() {
        return restingEcgModel.rhythmLead2Property();
    }

    /**
     * Read-only here because the delegate exposes it that way, so callers can observe filtering
     * but cannot set it through this model.
     */
    @Override
    public ReadOnlyBooleanProperty filteringProperty() {
        return restingEcgModel.filteringProperty();
    }

    /**
     * Loads only the ECG data into the delegate. It does not touch compareRecordings, related,
     * changed or preloaded recordings, or the work-item lock.
     */
    @Override
    public void fillModelWithRestingEcgData(RestingEcgData recordingData) {
        restingEcgModel.fillModelWithRestingEcgData(recordingData);
    }

    /**
     * Narrower than reset(): it clears only what the delegate treats as recording data, and leaves
     * compareRecordings and the other three delegates as they are.
     */
    @Override
    public void clearRecordingData() {
        restingEcgModel.clearRecordingData();
    }

    /**
     * Patient identity and demographics below are all held by the delegate; this class adds no
     * validation or conversion.
     */
    @Override
    public StringProperty patientUUIDProperty() {
        return restingEcgModel.patientUUIDProperty();
    }

    @Override
    public StringProperty patientIdProperty() {
        return restingEcgModel.patientIdProperty();
    }

    @Override
    public ObjectProperty<LocalDate> dateOfBirthProperty() {
        return restingEcgModel.dateOfBirthProperty();
    }

    @Override
    public ObjectProperty<EEthnicity> ethnicityProperty() {
        return restingEcgModel.ethnicityProperty();
    }

    @Override
    public StringProperty firstnameProperty() {
        return restingEcgModel.firstnameProperty();
    }

    @Override
    public ObjectProperty<EGender> genderProperty() {
        return restingEcgModel.genderProperty();
    }

    @Override
    public ObjectProperty<Integer> patientHeightProperty() {
        return restingEcgModel.patientHeightProperty();
    }

    @Override
    public StringProperty lastnameProperty() {
        return restingEcgModel.lastnameProperty();
    }

    @Override
    public ObjectProperty<EPacemaker> patientPacemakerProperty() {
        return restingEcgModel.patientPacemakerProperty();
    }

    @Override
    public ObjectProperty<Integer> patientWeightProperty() {
        return restingEcgModel.patientWeightProperty();
    }

    /**
     * The BMI binding is computed inside the delegate from its own height and weight properties,
     * so writing patientHeightProperty or patientWeightProperty here updates it.
     */
    @Override
    public ObjectBinding<Float> patientBMIBinding() {
        return restingEcgModel.patientBMIBinding();
    }

    /**
     * Copies patient values into the delegate's properties; the reverse direction is
     * fillPatientDataWithModel just below.
     */
    @Override
    public void fillModelWithPatientData(Patient patient) {
        restingEcgModel.fillModelWithPatientData(patient);
    }

    /**
     * Returns the delegate's result; as with the other fill...WithModel methods, use the returned
     * Patient.
     */
    @Override
    public Patient fillPatientDataWithModel(Patient patient) {
        return restingEcgModel.fillPatientDataWithModel(patient);
    }

    @Override
    public IntegerProperty patientDatasourceProperty() {
        return restingEcgModel.patientDatasourceProperty();
    }

    @Override
    public StringProperty accountNumberProperty() {
        return restingEcgModel.accountNumberProperty();
    }

    @Override
    public StringProperty anamneseProperty() {
        return restingEcgModel.anamneseProperty();
    }

    @Override
    public StringProperty maidenNameProperty() {
        return restingEcgModel.maidenNameProperty();
    }

    @Override
    public StringProperty socialSecurityNumberProperty() {
        return restingEcgModel.socialSecurityNumberProperty();
    }

    /**
     * Resets in a fixed order: the local comparison list first, then the changed, main, related
     * and preload models, and finally the lock flag. The lock is cleared last, so it only reads
     * false once all delegates have been reset. Each delegate decides for itself what reset means;
     * this method only guarantees that every one is called.
     */
    @Override
    public void reset() {
        compareRecordings.clear();

        changedRecordingsModel.reset();
        restingEcgModel.reset();
        relatedRecordingsModel.reset();
        preloadRecordingModel.reset();

        workitemStateLocked.set(false);
    }

    /**
     * Reflects only the delegate's dirty state. Editing compareRecordings, toggling
     * workitemStateLocked, or changing the related, changed or preload models never makes this
     * binding true.
     */
    @Override
    public BooleanExpression dirtyBinding() {
        return restingEcgModel.dirtyBinding();
    }

    /**
     * Answers only for properties the delegate tracks. A property that does not belong to
     * RestingEcgModel, such as workitemStateLocked, is passed through unchanged, and the
     * delegate's own rules decide the answer.
     */
    @Override
    public boolean isDirty(Property<?> property) {
        return restingEcgModel.isDirty(property);
    }

    /**
     * Reverts the delegate only; compareRecordings and the other delegates keep their current
     * contents.
     */
    @Override
    public void revertChanges() {
        restingEcgModel.revertChanges();
    }

    @Override
    public StringProperty visitUUIDProperty() {
        return restingEcgModel.visitUUIDProperty();
    }

    @Override
    public StringProperty visitIdProperty() {
        return restingEcgModel.visitIdProperty();
    }

    @Override
    public StringProperty attendingPhysicianProperty() {
        return restingEcgModel.attendingPhysicianProperty();
    }

    @Override
    public StringProperty attendingInstituteProperty() {
        return restingEcgModel.attendingInstituteProperty();
    }

    @Override
    public StringProperty attendingDepartmentProperty() {
        return restingEcgModel.attendingDepartmentProperty();
    }

    @Override
    public StringProperty locationProperty() {
        return restingEcgModel.locationProperty();
    }

    @Override
    public StringProperty referringPhysicianProperty() {
        return restingEcgModel.referringPhysicianProperty();
    }

    @Override
    public StringProperty referringInstituteProperty() {
        return restingEcgModel.referringInstituteProperty();
    }

    @Override
    public StringProperty referringDepartmentProperty() {
        return restingEcgModel.referringDepartmentProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> visitStartTimeProperty() {
        return restingEcgModel.visitStartTimeProperty();
    }

    @Override
    public IntegerProperty visitDatasourceProperty() {
        return restingEcgModel.visitDatasourceProperty();
    }

    /**
     * Visit data goes into the same delegate as patient and recording data, so a single
     * dirtyBinding covers all three.
     */
    @Override
    public void fillModelWithVisitData(Visit visit) {
        restingEcgModel.fillModelWithVisitData(visit);
    }

    @Override
    public Visit fillVisitDataWithModel(Visit visit) {
        return restingEcgModel.fillVisitDataWithModel(visit);
    }

    /**
     * This property is bound in the constructor to the EditRecording privilege. Calling set() on
     * it afterwards throws a RuntimeException, as JavaFX does for any bound property, so change
     * the privilege instead.
     */
    @Override
    public BooleanProperty editRecordingEnabledProperty() {
        return restingEcgModel.editRecordingEnabledProperty();
    }

    /**
     * Bound in the constructor as well, so direct writes fail for the same reason.
     */
    @Override
    public BooleanProperty revalidateRecordingEnabledProperty() {
        return restingEcgModel.revalidateRecordingEnabledProperty();
    }

    @Override
    public StringProperty recordingUUIDProperty() {
        return restingEcgModel.recordingUUIDProperty();
    }

    @Override
    public StringProperty externalRecordingIdProperty() {
        return restingEcgModel.externalRecordingIdProperty();
    }

    @Override
    public StringProperty acquiringTechnicianProperty() {
        return restingEcgModel.acquiringTechnicianProperty();
    }

    @Override
    public StringProperty acquiringInstituteProperty() {
        return restingEcgModel.acquiringInstituteProperty();
    }

    @Override
    public StringProperty acquiringDepartmentProperty() {
        return restingEcgModel.acquiringDepartmentProperty();
    }

    @Override
    public StringProperty relatedDepartmentProperty() {
        return restingEcgModel.relatedDepartmentProperty();
    }

    @Override
    public StringProperty relatedInstituteProperty() {
        return restingEcgModel.relatedInstituteProperty();
    }

    /**
     * Age is a Period held by the delegate; this class does not derive it from
     * dateOfBirthProperty.
     */
    @Override
    public ObjectProperty<Period> ageProperty() {
        return restingEcgModel.ageProperty();
    }

    @Override
    public ObjectProperty<Integer> recordingHeightProperty() {
        return restingEcgModel.recordingHeightProperty();
    }

    @Override
    public ObjectProperty<Integer> recordingWeightProperty() {
        return restingEcgModel.recordingWeightProperty();
    }

    /**
     * Computed by the delegate from recordingHeightProperty and recordingWeightProperty,
     * separately from patientBMIBinding.
     */
    @Override
    public ObjectBinding<Float> recordingBMIBinding() {
        return restingEcgModel.recordingBMIBinding();
    }

    @Override
    public ObjectProperty<EPacemaker> recordingPacemakerProperty() {
        return restingEcgModel.recordingPacemakerProperty();
    }

    @Override
    public BooleanProperty etmSportEnabledProperty() {
        return restingEcgModel.etmSportEnabledProperty();
    }

    @Override
    public BooleanProperty etmSport2017EnabledProperty() {
        return restingEcgModel.etmSport2017EnabledProperty();
    }

    @Override
    public StringProperty applicationIdProperty() {
        return restingEcgModel.applicationIdProperty();
    }

    @Override
    public StringProperty deviceIdProperty() {
        return restingEcgModel.deviceIdProperty();
    }

    @Override
    public StringProperty deviceModelProperty() {
        return restingEcgModel.deviceModelProperty();
    }

    @Override
    public StringProperty deviceVersionProperty() {
        return restingEcgModel.deviceVersionProperty();
    }

    @Override
    public StringProperty indicationProperty() {
        return restingEcgModel.indicationProperty();
    }

    @Override
    public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty() {
        return restingEcgModel.interpretationAlgorithmProperty();
    }

    @Override
    public ObjectProperty<Interpretation> editedInterpretationProperty() {
        return restingEcgModel.editedInterpretationProperty();
    }

    /**
     * Read-only from outside because the delegate exposes it that way. The latest, edited and
     * active interpretations are separate properties, all managed inside RestingEcgModel.
     */
    @Override
    public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty() {
        return restingEcgModel.latestInterpretationProperty();
    }

    @Override
    public ObjectProperty<Long> jobIdProperty() {
        return restingEcgModel.jobIdProperty();
    }

    @Override
    public StringProperty roomProperty() {
        return restingEcgModel.roomProperty();
    }

    /**
     * Returns the delegate's ListProperty itself, so adding medications here changes the model
     * directly.
     */
    @Override
    public ListProperty<Medication> getMedications() {
        return restingEcgModel.getMedications();
    }

    /**
     * Read-only here, so callers cannot set it; whether it follows the medications list is up to
     * the delegate.
     */
    @Override
    public ReadOnlyBooleanProperty digitalisProperty() {
        return restingEcgModel.digitalisProperty();
    }

    @Override
    public StringProperty recordingCommentProperty() {
        return restingEcgModel.recordingCommentProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingEndTimeProperty() {
        return restingEcgModel.recordingEndTimeProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return restingEcgModel.recordingStartTimeProperty();
    }

    @Override
    public StringProperty serialNrProperty() {
        return restingEcgModel.serialNrProperty();
    }

    @Override
    public ObjectProperty<RecordingLock> recordingLockProperty() {
        return restingEcgModel.recordingLockProperty();
    }

    @Override
    public BooleanProperty readStateProperty() {
        return restingEcgModel.readStateProperty();
    }

    /**
     * Both the sync state and the recording state are read-only views owned by the delegate.
     */
    @Override
    public ReadOnlyObjectProperty<ERecordingSyncState> syncStateProperty() {
        return restingEcgModel.syncStateProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ERecordingState> recordingStateProperty() {
        return restingEcgModel.recordingStateProperty();
    }

    @Override
    public ObjectProperty<ERecordingType> recordingTypeProperty() {
        return restingEcgModel.recordingTypeProperty();
    }

    @Override
    public StringProperty orderIdProperty() {
        return restingEcgModel.orderIdProperty();
    }

    @Override
    public StringProperty orderProtocolProperty() {
        return restingEcgModel.orderProtocolProperty();
    }

    @Override
    public ObjectProperty<ECardioVascularDisease> cardioVascularDiseaseProperty() {
        return restingEcgModel.cardioVascularDiseaseProperty();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease1Property() {
        return restingEcgModel.additionalDisease1Property();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease2Property() {
        return restingEcgModel.additionalDisease2Property();
    }

    @Override
    public ObjectProperty<EConsciousness> consciousnessProperty() {
        return restingEcgModel.consciousnessProperty();
    }

    @Override
    public ObjectProperty<ESmokingStatus> smokingStatusProperty() {
        return restingEcgModel.smokingStatusProperty();
    }

    @Override
    public StringProperty genericData1Property() {
        return restingEcgModel.genericData1Property();
    }

    @Override
    public StringProperty genericData2Property() {
        return restingEcgModel.genericData2Property();
    }

    @Override
    public StringProperty genericData3Property() {
        return restingEcgModel.genericData3Property();
    }

    @Override
    public BooleanProperty emergencyProperty() {
        return restingEcgModel.emergencyProperty();
    }

    @Override
    public StringProperty studyIdProperty() {
        return restingEcgModel.studyIdProperty();
    }

    @Override
    public StringProperty studyDescriptionProperty() {
        return restingEcgModel.studyDescriptionProperty();
    }

    @Override
    public StringProperty diagnosisProperty() {
        return restingEcgModel.diagnosisProperty();
    }

    @Override
    public StringProperty orderingProviderProperty() {
        return restingEcgModel.orderingProviderProperty();
    }

    @Override
    public ObjectProperty<RecordingFile> semaFileProperty() {
        return restingEcgModel.semaFileProperty();
    }

    @Override
    public ObjectProperty<RecordingFile> refFileProperty() {
        return restingEcgModel.refFileProperty();
    }

    @Override
    public ObservableList<RecordingFile> getPdfFiles() {
        return restingEcgModel.getPdfFiles();
    }

    @Override
    public BooleanProperty newRecordingProperty() {
        return restingEcgModel.newRecordingProperty();
    }

    @Override
    public BooleanProperty readOnlyProperty() {
        return restingEcgModel.readOnlyProperty();
    }

    @Override
    public BooleanExpression editableBinding() {
        return restingEcgModel.editableBinding();
    }

    @Override
    public BooleanExpression hasNoPdfBinding() {
        return restingEcgModel.hasNoPdfBinding();
    }

    /**
     * Recording, interpretation, patient and visit data are each loaded and saved through their
     * own pair of fill methods, all forwarded to the same delegate.
     */
    @Override
    public void fillModelWithRecordingData(Recording recording) {
        restingEcgModel.fillModelWithRecordingData(recording);
    }

    @Override
    public Recording fillRecordingDataWithModel(Recording recording) {
        return restingEcgModel.fillRecordingDataWithModel(recording);
    }

    /**
     * Returns the delegate's result, kept separate from fillRecordingDataWithModel so
     * interpretation data can be written back on its own.
     */
    @Override
    public Recording fillInterpretationDataWithModel(final Recording recording) {
        return restingEcgModel.fillInterpretationDataWithModel(recording);
    }

    @Override
    public void fillModelWithInterpretationData(Recording recording) {
        restingEcgModel.fillModelWithInterpretationData(recording);
    }

    /**
     * Bound in the constructor to the combined setting-and-license binding, so writing to it
     * directly throws.
     */
    @Override
    public BooleanProperty automaticInterpretationEnabledProperty() {
        return restingEcgModel.automaticInterpretationEnabledProperty();
    }

    /**
     * This property and the two below are bound to privilege observables in the constructor and
     * cannot be set directly.
     */
    @Override
    public BooleanProperty editInterpretationEnabledProperty() {
        return restingEcgModel.editInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty validateInterpretationEnabledProperty() {
        return restingEcgModel.validateInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty revalidateInterpretationEnabledProperty() {
        return restingEcgModel.revalidateInterpretationEnabledProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty() {
        return restingEcgModel.describedByProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty() {
        return restingEcgModel.validatedByProperty();
    }

    /**
     * The delegate's interpretation list; the selection, counter and newest or oldest checks below
     * are all computed over it by RestingEcgModel.
     */
    @Override
    public ObservableList<Interpretation> getInterpretations() {
        return restingEcgModel.getInterpretations();
    }

    @Override
    public BooleanProperty recordingEditableProperty() {
        return restingEcgModel.recordingEditableProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty() {
        return restingEcgModel.activeInterpretationProperty();
    }

    @Override
    public ReadOnlyStringProperty counterProperty() {
        return restingEcgModel.counterProperty();
    }

    @Override
    public ReadOnlyStringProperty headerProperty() {
        return restingEcgModel.headerProperty();
    }

    @Override
    public BooleanExpression interpretationValidatableBinding() {
        return restingEcgModel.interpretationValidatableBinding();
    }

    @Override
    public BooleanExpression interpretationEditableBinding() {
        return restingEcgModel.interpretationEditableBinding();
    }

    @Override
    public BooleanExpression isNewestInterpretation() {
        return restingEcgModel.isNewestInterpretation();
    }

    @Override
    public BooleanExpression isOldestInterpretation() {
        return restingEcgModel.isOldestInterpretation();
    }

    /**
     * Moves the active interpretation within the delegate's list. isNewestInterpretation and
     * isOldestInterpretation report when the end is reached.
     */
    @Override
    public void selectNewerInterpretation() {
        restingEcgModel.selectNewerInterpretation();
    }

    @Override
    public void selectOlderInterpretation() {
        restingEcgModel.selectOlderInterpretation();
    }

    /**
     * The current editor text and its text-block references are passed through unchanged; the
     * delegate alone decides whether a duplicate is needed.
     */
    @Override
    public void duplicateNewestInterpretationIfNecessary(final String currentText, final Set<TextBlockRef> textBlockRefs) {
        restingEcgModel.duplicateNewestInterpretationIfNecessary(currentText, textBlockRefs);
    }

    @Override
    public void updateInterpretationCategory() {
        restingEcgModel.updateInterpretationCategory();
    }

    @Override
    public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty() {
        return restingEcgModel.categoryOfActiveInterpretationProperty();
    }

    @Override
    public ObjectProperty<EInterpretationCategory> interpretationCategoryProperty() {
        return restingEcgModel.interpretationCategoryProperty();
    }

    @Override
    public void validateNewestInterpretation() {
        restingEcgModel.validateNewestInterpretation();
    }

    /**
     * Adds to the delegate's interpretation list, which getInterpretations() exposes.
     */
    @Override
    public void addInterpretation(Interpretation newInterpretation) {
        restingEcgModel.addInterpretation(newInterpretation);
    }

    @Override
    public void switchToManual() {
        restingEcgModel.switchToManual();
    }

    /**
     * Served by relatedRecordingsModel, not restingEcgModel, so reset() on that delegate is what
     * empties it.
     */
    @Override
    public ObservableList<SimpleRecording> getRelatedRecordings() {
        return relatedRecordingsModel.getRelatedRecordings();
    }

    /**
     * Changed recordings and changed patients share changedRecordingsModel and are cleared
     * together when it is reset.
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
     * The preloaded Recording and RecordingData are two separate properties on
     * preloadRecordingModel; nothing here keeps them consistent with each other.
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
     * Handled by the main delegate, not the preload model, even though it appears after the
     * preload accessors.
     */
    @Override
    public IntegerProperty timeZoneOffsetProperty() {
        return restingEcgModel.timeZoneOffsetProperty();
    }

    /**
     * Binds six delegate permission properties at construction, which needs ServiceLookup to
     * supply ILicenseService and ObservablePrivileges by then; creating the model earlier fails at
     * these lookups. The automatic-interpretation binding recomputes when either the setting or
     * the license option property changes, and its lambda looks up the license service again each
     * time. Example: with USE_AUTOMATIC_INTERPRETATION true but the ETMInterpretation option
     * missing, the binding yields false; once the option appears, the option property fires and
     * the flag becomes true.
     */
    public SemaRestingEcgModel() {
        // Automatic interpretation requires both the user setting and the ETM interpretation license option
        automaticInterpretationEnabledProperty().bind((ObservableValue) Bindings.createBooleanBinding(
                () -> InterpretationSettings.USE_AUTOMATIC_INTERPRETATION.get() && ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ETMInterpretation),
                new Observable[]{InterpretationSettings.USE_AUTOMATIC_INTERPRETATION, ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.ETMInterpretation)}));

        // Each privilege is fetched as an observable, so permission changes reach the model while
        // it is alive, without rebuilding it.
        editInterpretationEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.EditInterpretation));
        validateInterpretationEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.ValidateInterpretation));
        revalidateInterpretationEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.RevalidateInterpretation));
        editRecordingEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.EditRecording));
        revalidateRecordingEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.RevalidateInterpretation));
    }

    /**
     * Exposes the local lock flag; reset() sets it back to false, and no other method here changes
     * it.
     */
    public BooleanProperty workitemStateLockedProperty() {
        return workitemStateLocked;
    }

    /**
     * Passes this composite rather than the inner delegate, so placeholders resolve through these
     * forwarding methods. Those include the accessors below that throw, if the placeholder support
     * ever calls them.
     */
    public void replacePlaceholders(InterpretationDocument document) {
        placeholderSupport.replacePlaceholders(this, document);
    }

    /**
     * None of the eight accessors from here to the end is supported. Each throws
     * UnsupportedOperationException on every call, so callers must not bind to or read these
     * fields on this model.
     */
    public StringProperty alternatePatientIdProperty() {
        throw new UnsupportedOperationException();
    }

    public StringProperty initialsProperty() {
        throw new UnsupportedOperationException();
    }

    public StringProperty trialIdProperty() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws like its neighbours, with no state behind it.
     */
    public StringProperty trialOIDProperty() {
        throw new UnsupportedOperationException();
    }

    public StringProperty studySiteOIDProperty() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws like its neighbours, with no state behind it.
     */
    public StringProperty visitCodeProperty() {
        throw new UnsupportedOperationException();
    }

    public StringProperty studySiteIdProperty() {
        throw new UnsupportedOperationException();
    }

    /**
     * Last unsupported accessor; like the seven before it, it throws on every call.
     */
    public StringProperty randomizationIdProperty() {
        throw new UnsupportedOperationException();
    }
}
