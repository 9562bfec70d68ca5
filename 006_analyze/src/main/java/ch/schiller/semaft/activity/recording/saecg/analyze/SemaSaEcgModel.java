/*
 * Holds everything the SA-ECG analyser view binds to: seven owned sub-models for the patient, the
 * visit, the recording, the interpretation, and related, changed and preloaded recordings.
 * Alongside them it keeps its own properties for lead configuration, averaged and filtered
 * samples, measurements, master lead, polarity and display scales. fillModelWithSaEcgData is the
 * entry point: it loads the sub-models from the recording, stores the averaged leads, runs
 * SaEcgMeasurementNode.measure on them and derives filtered data, measurements and master lead
 * from the result. fillSaEcgDataWithModel writes recording, interpretation and the stored data
 * properties back. Most interface methods just forward to the sub-model that owns the property.
 */
package ch.schiller.semaft.activity.recording.saecg.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.ecg.pdms.model.*;
import ch.schiller.recording.model.ChangedRecordingsModel;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.recording.model.PreloadRecordingModel;
import ch.schiller.recording.model.RecordingModel;
import ch.schiller.recording.model.RelatedRecordingsModel;
import ch.schiller.recording.model.VisitModel;
import ch.schiller.recording.saecg.ISaEcgModel;
import ch.schiller.recording.saecg.analyze.SaEcgMeasurementNode;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;
import ch.schiller.ui.interpretationeditor.InterpretationEditorModel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.usermanagement.model.EPrivilege;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Set;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.*;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

/**
 * The model of the SA-ECG analyser, shaped like its resting and rescue twins: patient, visit,
 * recording and interpretation each live in their own model; related, changed and preloaded
 * recordings too. The averaged X, Y, Z leads come from the data; the filtered leads and, where the
 * data holds none, the measurements are computed from them.
 */
public final class SemaSaEcgModel implements ISaEcgModel, IChangedRecordingsModel, IRelatedRecordingsModel, IPreloadRecordingModel {

    /**
     * The sub-model fields are final, so every forwarding call reaches the same sub-model instance
     * for the life of this model; reset and the fill methods change their content, not the
     * instances.
     */
    private final IPatientModel patientModel = new PatientModel();
    private final IVisitModel visitModel = new VisitModel();
    private final IRecordingModel recordingModel = new RecordingModel();
    private final IInterpretationEditorModel interpretationModel = new InterpretationEditorModel();
    /**
     * The changed, related and preloaded models take part only in reset and in the forwarding
     * getters; dirty tracking and revert cover just the patient, visit, recording and
     * interpretation models.
     */
    private final IChangedRecordingsModel changedRecordingsModel = new ChangedRecordingsModel();
    private final IRelatedRecordingsModel relatedRecordingsModel = new RelatedRecordingsModel();
    private final IPreloadRecordingModel preloadRecordingModel = new PreloadRecordingModel();

    /**
     * Properties specific to SA-ECG, owned by this class itself. Lead configuration, averaged data
     * and measurements are written back by fillSaEcgDataWithModel; filtered data and master lead
     * are only derived on load and never saved.
     */
    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> averageData = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> filteredData = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();
    private final ObjectProperty<ISignal> masterlead = new SimpleObjectProperty<>();
    /**
     * Starts true and is forced back to true on every load; reset leaves it as it is.
     */
    private final BooleanProperty polarity = new SimpleBooleanProperty(true);
    /**
     * The six amplitude and speed settings start null, and nothing in this class sets them or
     * clears them on reset, so their values come only from code outside that binds or sets them.
     */
    private final ObjectProperty<EWaveWidgetAmplitude> averageAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> averageSpeed = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetAmplitude> filteredAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> filteredSpeed = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetAmplitude> magnitudeAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> magnitudeSpeed = new SimpleObjectProperty<>();

    /**
     * The interpretation and recording permission flags follow the privileges of the current user.
     */
    public SemaSaEcgModel() {
        // Each flag is bound one way to the observable value for one privilege, looked up from
        // ObservablePrivileges, so it follows the user's privileges as they change. Because the
        // flags are bound, calling set on them throws, as JavaFX forbids setting a bound property.
        // The raw ObservableValue cast lets the lookup result be passed to bind without a
        // compile-time type check.
        editInterpretationEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.EditInterpretation));
        validateInterpretationEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.ValidateInterpretation));
        revalidateInterpretationEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.RevalidateInterpretation));
        // The two recording flags belong to the recording model and the three above to the
        // interpretation model; the getters used here forward to those models, so these bind calls
        // act on the sub-models' own properties.
        editRecordingEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.EditRecording));
        revalidateRecordingEnabledProperty().bind((ObservableValue) ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.RevalidateInterpretation));
    }

    /**
     * The getters up to magnitudeSpeedProperty return this class's own fields, not copies, so
     * callers bind to or set the very properties the fill methods write.
     */
    @Override
    public ObjectProperty<ELeadConfiguration> leadConfigProperty() {
        return leadConfig;
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> averageDataProperty() {
        return averageData;
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> filteredDataProperty() {
        return filteredData;
    }

    @Override
    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty() {
        return measurements;
    }

    @Override
    public ObjectProperty<ISignal> masterleadProperty() {
        return masterlead;
    }

    @Override
    public BooleanProperty polarityProperty() {
        return polarity;
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> averageAmplitudeProperty() {
        return averageAmplitude;
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> averageSpeedProperty() {
        return averageSpeed;
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> filteredAmplitudeProperty() {
        return filteredAmplitude;
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> filteredSpeedProperty() {
        return filteredSpeed;
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> magnitudeAmplitudeProperty() {
        return magnitudeAmplitude;
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> magnitudeSpeedProperty() {
        return magnitudeSpeed;
    }

    /**
     * Loads the recording with its visit and patient, its interpretations and the averaged leads;
     * the filtered leads and missing measurements are computed from them.
     */
    @Override
    public void fillModelWithSaEcgData(SaEcgData saEcgData) {
        // Recording, interpretation, visit and patient are loaded only as far as the chain
        // recording, visit, patient is non-null. A missing link leaves that sub-model and those
        // below it with whatever they held before, since no reset is called here.
        final Recording recording = saEcgData.getRecording();
        if (recording != null) {
            fillModelWithRecordingData(recording);
            fillModelWithInterpretationData(recording);
            if (recording.getVisit() != null) {
                fillModelWithVisitData(recording.getVisit());
                if (recording.getVisit().getPatient() != null) {
                    fillModelWithPatientData(recording.getVisit().getPatient());
                }
            }
        }
        // The SA-ECG properties are set whether or not the data holds a recording.
        leadConfig.set(saEcgData.getLeadConfig());
        averageData.set(saEcgData.getAverageSampleList());
        // The measurement runs on every load, even when stored measurements exist, because the
        // filtered leads and master lead come only from its result. A null result is allowed for
        // and leaves filtered data and master lead null.
        final SaEcgMeasurementNode.Result result = SaEcgMeasurementNode.measure(saEcgData.getAverageSampleList());
        filteredData.set(result == null ? null : result.getFiltered());
        final IImmutableMeasurementSet stored = saEcgData.getMeasurementMap();
        // Reads as ((stored non-null and non-empty) or result null) ? stored : computed. With a
        // stored set of 12 entries the stored set is kept; with a stored set that is empty or null
        // and a non-null result, result.getMeasurements() is used; with no result the stored value
        // stays even if it is null or empty.
        measurements.set(stored != null && stored.size() > 0 || result == null ? stored : result.getMeasurements());
        // The master lead is the signal id at index 3 in the filtered list's metadata, so a
        // non-null result must carry at least four signals, or get(3) throws.
        masterlead.set(result == null ? null : result.getFiltered().getMetaData().getSignalIds().get(3));
        // Every load sets polarity back to true, dropping any flip made on the previous recording.
        polarity.set(true);
    }

    @Override
    public SaEcgData fillSaEcgDataWithModel(SaEcgData saEcgData) {
        // When the SaEcgData already has a Recording, that object is updated in place; otherwise a
        // new one is created and attached below. Either way the caller's SaEcgData is the object
        // returned.
        final Recording recording = saEcgData.getRecording() != null ? saEcgData.getRecording() : new Recording();
        // Only recording and interpretation data are written into the Recording; the visit and
        // patient models are filled on load but not written back here.
        fillRecordingDataWithModel(recording);
        fillInterpretationDataWithModel(recording);
        saEcgData.setRecording(recording);
        // Filtered data and master lead are not stored, since fillModelWithSaEcgData recomputes
        // them from the averaged leads on the next load.
        saEcgData.setLeadConfig(leadConfig.get());
        saEcgData.setAverageSampleList(averageData.get());
        saEcgData.setMeasurementMap(measurements.get());
        return saEcgData;
    }

    @Override
    public void reset() {
        // Clears all seven sub-models and four data properties. Lead configuration, polarity and
        // the amplitude and speed settings keep their values; a later fillModelWithSaEcgData sets
        // lead configuration and polarity again anyway.
        patientModel.reset();
        visitModel.reset();
        recordingModel.reset();
        interpretationModel.reset();
        changedRecordingsModel.reset();
        relatedRecordingsModel.reset();
        preloadRecordingModel.reset();
        averageData.set(null);
        filteredData.set(null);
        measurements.set(null);
        masterlead.set(null);
    }

    @Override
    public BooleanExpression dirtyBinding() {
        // The four editable sub-models are joined with or, so the result turns true as soon as any
        // one of them reports a change. Changes to lead configuration, samples, measurements,
        // polarity or display settings never make this model dirty.
        return patientModel.dirtyBinding().or(visitModel.dirtyBinding()).or(recordingModel.dirtyBinding())
                .or(interpretationModel.dirtyBinding());
    }

    @Override
    public boolean isDirty(Property<?> property) {
        // Asks the four sub-models in turn and stops at the first true answer; this class's own
        // properties are not checked here.
        return patientModel.isDirty(property) || visitModel.isDirty(property) || recordingModel.isDirty(property)
                || interpretationModel.isDirty(property);
    }

    @Override
    public void revertChanges() {
        // Reverts only the four sub-models that track changes; the SA-ECG data properties keep
        // their current values, because this class holds no originals for them.
        patientModel.revertChanges();
        visitModel.revertChanges();
        recordingModel.revertChanges();
        interpretationModel.revertChanges();
    }

    /**
     * The related, changed and preloaded accessors hand out the owned models' own lists and
     * properties; this class makes no copy, so changes made through them land in those models.
     */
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

    /**
     * From here on, patient properties forward to the patient model, which fillModelWithSaEcgData
     * fills only when both the recording's visit and its patient are non-null.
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
     * A binding, not a property: its value is computed inside the patient model and cannot be set
     * through this one.
     */
    @Override
    public ObjectBinding<Float> patientBMIBinding() {
        return patientModel.patientBMIBinding();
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
    public StringProperty alternatePatientIdProperty() {
        return patientModel.alternatePatientIdProperty();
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
     * Also called by fillModelWithSaEcgData, but only when the recording's visit has a patient.
     */
    @Override
    public void fillModelWithPatientData(Patient patient) {
        patientModel.fillModelWithPatientData(patient);
    }

    /**
     * fillSaEcgDataWithModel does not call this, so patient edits reach a Patient object only
     * through a direct call.
     */
    @Override
    public Patient fillPatientDataWithModel(Patient patient) {
        return patientModel.fillPatientDataWithModel(patient);
    }

    /**
     * Visit properties forward to the visit model, which is filled on load only when the recording
     * has a visit.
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

    @Override
    public void fillModelWithVisitData(Visit visit) {
        visitModel.fillModelWithVisitData(visit);
    }

    /**
     * Like fillPatientDataWithModel, this is not used by fillSaEcgDataWithModel.
     */
    @Override
    public Visit fillVisitDataWithModel(Visit visit) {
        return visitModel.fillVisitDataWithModel(visit);
    }

    /**
     * Both recording permission flags are bound to privileges in the constructor, so calling set
     * on them throws; through this model they can only be read or observed.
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

    /**
     * A binding like patientBMIBinding, held by the recording model and not settable through this
     * one.
     */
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
     * Whatever list property the recording model holds is passed on without a copy, so edits made
     * through it act on that model.
     */
    @Override
    public ListProperty<Medication> getMedications() {
        return recordingModel.getMedications();
    }

    /**
     * Exposed read-only, so callers cannot change it through this model.
     */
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

    /**
     * Sync state and recording state are read-only here: callers can observe them but not set them
     * through this model.
     */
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

    /**
     * Bindings such as this one and editableBinding are derived inside the recording model and can
     * only be observed from here.
     */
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
     * Called first by fillModelWithSaEcgData, before interpretation, visit and patient.
     */
    @Override
    public void fillModelWithRecordingData(Recording recording) {
        recordingModel.fillModelWithRecordingData(recording);
    }

    /**
     * Called by fillSaEcgDataWithModel before fillInterpretationDataWithModel, on the same
     * Recording object.
     */
    @Override
    public Recording fillRecordingDataWithModel(Recording recording) {
        return recordingModel.fillRecordingDataWithModel(recording);
    }

    @Override
    public Recording fillInterpretationDataWithModel(Recording r) {
        return interpretationModel.fillInterpretationDataWithModel(r);
    }

    /**
     * Reads the interpretations from the same Recording that fillModelWithRecordingData has just
     * loaded.
     */
    @Override
    public void fillModelWithInterpretationData(Recording r) {
        interpretationModel.fillModelWithInterpretationData(r);
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty() {
        return interpretationModel.latestInterpretationProperty();
    }

    @Override
    public ObjectProperty<Interpretation> editedInterpretationProperty() {
        return interpretationModel.editedInterpretationProperty();
    }

    @Override
    public BooleanProperty automaticInterpretationEnabledProperty() {
        return interpretationModel.automaticInterpretationEnabledProperty();
    }

    /**
     * The three interpretation permission flags are bound to privileges in the constructor;
     * calling set on them throws.
     */
    @Override
    public BooleanProperty editInterpretationEnabledProperty() {
        return interpretationModel.editInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty validateInterpretationEnabledProperty() {
        return interpretationModel.validateInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty revalidateInterpretationEnabledProperty() {
        return interpretationModel.revalidateInterpretationEnabledProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty() {
        return interpretationModel.describedByProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty() {
        return interpretationModel.validatedByProperty();
    }

    @Override
    public ObservableList<Interpretation> getInterpretations() {
        return interpretationModel.getInterpretations();
    }

    @Override
    public BooleanProperty recordingEditableProperty() {
        return interpretationModel.recordingEditableProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty() {
        return interpretationModel.activeInterpretationProperty();
    }

    @Override
    public ReadOnlyStringProperty counterProperty() {
        return interpretationModel.counterProperty();
    }

    @Override
    public ReadOnlyStringProperty headerProperty() {
        return interpretationModel.headerProperty();
    }

    @Override
    public BooleanExpression interpretationValidatableBinding() {
        return interpretationModel.interpretationValidatableBinding();
    }

    @Override
    public BooleanExpression interpretationEditableBinding() {
        return interpretationModel.interpretationEditableBinding();
    }

    @Override
    public BooleanExpression isNewestInterpretation() {
        return interpretationModel.isNewestInterpretation();
    }

    @Override
    public BooleanExpression isOldestInterpretation() {
        return interpretationModel.isOldestInterpretation();
    }

    @Override
    public void selectNewerInterpretation() {
        interpretationModel.selectNewerInterpretation();
    }

    @Override
    public void selectOlderInterpretation() {
        interpretationModel.selectOlderInterpretation();
    }

    /**
     * Passes the text and text block references on unchanged; the analyser's tests call this
     * before validateNewestInterpretation and then save.
     */
    @Override
    public void duplicateNewestInterpretationIfNecessary(String text, Set<TextBlockRef> textBlockRefs) {
        interpretationModel.duplicateNewestInterpretationIfNecessary(text, textBlockRefs);
    }

    @Override
    public void updateInterpretationCategory() {
        interpretationModel.updateInterpretationCategory();
    }

    @Override
    public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty() {
        return interpretationModel.categoryOfActiveInterpretationProperty();
    }

    /**
     * No permission flag is checked in this class before forwarding.
     */
    @Override
    public void validateNewestInterpretation() {
        interpretationModel.validateNewestInterpretation();
    }

    @Override
    public void addInterpretation(Interpretation newInterpretation) {
        interpretationModel.addInterpretation(newInterpretation);
    }

    /**
     * Like the other forwarding methods, this adds no state or checks of its own.
     */
    @Override
    public void switchToManual() {
        interpretationModel.switchToManual();
    }
}
