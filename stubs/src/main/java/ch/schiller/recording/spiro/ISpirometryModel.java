package ch.schiller.recording.spiro;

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
import ch.schiller.recording.spiro.ESpirometryReportType;
import ch.schiller.recording.spiro.ESpirometryTime;
import ch.schiller.recording.spiro.ESpirometryVolume;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Set;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.DoubleBinding;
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
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;

// Replacement for the missing library type ch.schiller.recording.spiro.ISpirometryModel, written from its callers:
// a spirometry recording with its patient, visit, interpretation, trials (samples and measurements of the
// pre and post FVC, SVC and MVV tests), best trials, predicted values and lower limits, and display settings.
public interface ISpirometryModel extends IPatientModel, IVisitModel, IRecordingModel, IInterpretationEditorModel
{
    void reset();

    DoubleBinding fvcReferenceBinding();

    DoubleBinding fev10ReferenceBinding();

    DoubleBinding pefReferenceBinding();

    DoubleBinding mef75ReferenceBinding();

    DoubleBinding mef50ReferenceBinding();

    DoubleBinding mef25ReferenceBinding();

    DoubleBinding svcReferenceBinding();

    DoubleBinding fvcLowerLimitBinding();

    DoubleBinding fev10LowerLimitBinding();

    DoubleBinding pefLowerLimitBinding();

    DoubleBinding mef75LowerLimitBinding();

    DoubleBinding mef50LowerLimitBinding();

    DoubleBinding mef25LowerLimitBinding();

    DoubleBinding svcLowerLimitBinding();

    void addOriginSamples(ESpirometryStepType stepType, IImmutableSampleList2D samples);

    void deleteTrial(ESpirometryStepType stepType, int index);

    SpirometryData fillSpirometryDataWithModel(SpirometryData data);

    void fillModelWithSpirometryData(SpirometryData data);

    StringProperty patientUUIDProperty();

    StringProperty patientIdProperty();

    ObjectProperty<LocalDate> dateOfBirthProperty();

    ObjectProperty<EEthnicity> ethnicityProperty();

    StringProperty firstnameProperty();

    ObjectProperty<EGender> genderProperty();

    ObjectProperty<Integer> patientHeightProperty();

    StringProperty lastnameProperty();

    ObjectProperty<EPacemaker> patientPacemakerProperty();

    ObjectProperty<Integer> patientWeightProperty();

    ObjectBinding<Float> patientBMIBinding();

    StringProperty accountNumberProperty();

    StringProperty anamneseProperty();

    StringProperty maidenNameProperty();

    StringProperty socialSecurityNumberProperty();

    void fillModelWithPatientData(Patient patient);

    Patient fillPatientDataWithModel(Patient patient);

    IntegerProperty patientDatasourceProperty();

    BooleanExpression dirtyBinding();

    boolean isDirty(Property<?> property);

    void revertChanges();

    StringProperty visitUUIDProperty();

    StringProperty visitIdProperty();

    StringProperty attendingPhysicianProperty();

    StringProperty attendingInstituteProperty();

    StringProperty attendingDepartmentProperty();

    StringProperty locationProperty();

    StringProperty referringPhysicianProperty();

    StringProperty referringInstituteProperty();

    StringProperty referringDepartmentProperty();

    ObjectProperty<ZonedDateTime> visitStartTimeProperty();

    IntegerProperty visitDatasourceProperty();

    void fillModelWithVisitData(Visit visit);

    Visit fillVisitDataWithModel(Visit visit);

    BooleanProperty editRecordingEnabledProperty();

    BooleanProperty revalidateRecordingEnabledProperty();

    StringProperty recordingUUIDProperty();

    StringProperty externalRecordingIdProperty();

    StringProperty acquiringTechnicianProperty();

    StringProperty acquiringInstituteProperty();

    StringProperty acquiringDepartmentProperty();

    StringProperty relatedDepartmentProperty();

    StringProperty relatedInstituteProperty();

    ObjectProperty<Period> ageProperty();

    ObjectProperty<Integer> recordingHeightProperty();

    ObjectProperty<Integer> recordingWeightProperty();

    ObjectBinding<Float> recordingBMIBinding();

    ObjectProperty<EPacemaker> recordingPacemakerProperty();

    StringProperty applicationIdProperty();

    StringProperty deviceIdProperty();

    StringProperty deviceModelProperty();

    StringProperty deviceVersionProperty();

    StringProperty indicationProperty();

    ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty();

    ObjectProperty<Interpretation> editedInterpretationProperty();

    ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty();

    ObjectProperty<Long> jobIdProperty();

    StringProperty roomProperty();

    ListProperty<Medication> getMedications();

    ReadOnlyBooleanProperty digitalisProperty();

    StringProperty recordingCommentProperty();

    ObjectProperty<ZonedDateTime> recordingEndTimeProperty();

    ObjectProperty<ZonedDateTime> recordingStartTimeProperty();

    StringProperty serialNrProperty();

    ObjectProperty<RecordingLock> recordingLockProperty();

    BooleanProperty readStateProperty();

    ReadOnlyObjectProperty<ERecordingSyncState> syncStateProperty();

    ReadOnlyObjectProperty<ERecordingState> recordingStateProperty();

    ObjectProperty<ERecordingType> recordingTypeProperty();

    StringProperty orderIdProperty();

    StringProperty orderProtocolProperty();

    ObjectProperty<ECardioVascularDisease> cardioVascularDiseaseProperty();

    ObjectProperty<EAdditionalDisease> additionalDisease1Property();

    ObjectProperty<EAdditionalDisease> additionalDisease2Property();

    ObjectProperty<EConsciousness> consciousnessProperty();

    ObjectProperty<ESmokingStatus> smokingStatusProperty();

    StringProperty genericData1Property();

    StringProperty genericData2Property();

    StringProperty genericData3Property();

    BooleanProperty emergencyProperty();

    StringProperty studyIdProperty();

    StringProperty studyDescriptionProperty();

    StringProperty diagnosisProperty();

    StringProperty orderingProviderProperty();

    ObjectProperty<RecordingFile> semaFileProperty();

    ObjectProperty<RecordingFile> refFileProperty();

    ObservableList<RecordingFile> getPdfFiles();

    BooleanProperty newRecordingProperty();

    BooleanProperty readOnlyProperty();

    BooleanExpression editableBinding();

    BooleanExpression hasNoPdfBinding();

    void fillModelWithRecordingData(Recording recording);

    Recording fillRecordingDataWithModel(Recording recording);

    Recording fillInterpretationDataWithModel(Recording recording);

    void fillModelWithInterpretationData(Recording recording);

    BooleanProperty automaticInterpretationEnabledProperty();

    BooleanProperty editInterpretationEnabledProperty();

    BooleanProperty validateInterpretationEnabledProperty();

    BooleanProperty revalidateInterpretationEnabledProperty();

    ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty();

    ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty();

    ObservableList<Interpretation> getInterpretations();

    BooleanProperty recordingEditableProperty();

    ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty();

    ReadOnlyStringProperty counterProperty();

    ReadOnlyStringProperty headerProperty();

    BooleanExpression interpretationValidatableBinding();

    BooleanExpression interpretationEditableBinding();

    BooleanExpression isNewestInterpretation();

    BooleanExpression isOldestInterpretation();

    void selectNewerInterpretation();

    void selectOlderInterpretation();

    void duplicateNewestInterpretationIfNecessary(String currentText, Set<TextBlockRef> textBlockRefs);

    void updateInterpretationCategory();

    ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty();

    ObjectProperty<EInterpretationCategory> interpretationCategoryProperty();

    void validateNewestInterpretation();

    void addInterpretation(Interpretation newInterpretation);

    void switchToManual();

    ObjectProperty<IEventList> eventsProperty();

    BooleanProperty showReferenceProperty();

    ObjectProperty<IImmutableMeasurementSet> referenceMeasurementsProperty();

    ObjectProperty<IImmutableMeasurementSet> lowerLimitMeasurementsProperty();

    ObjectProperty<ESpirometryReportType> reportTypeProperty();

    ObjectProperty<EUnit> pefUnitProperty();

    ObjectProperty<ESpirometryVolume> fvcVolumeProperty();

    ObjectProperty<ESpirometryTime> fvcTimeProperty();

    ObjectProperty<ESpirometryVolume> svcMvvVolumeProperty();

    ObjectProperty<ESpirometryTime> svcMvvTimeProperty();

    ReadOnlyIntegerProperty bestPreFvcTrialIndexProperty();

    ReadOnlyIntegerProperty bestPostFvcTrialIndexProperty();

    ReadOnlyIntegerProperty bestPreSvcTrialIndexProperty();

    ReadOnlyIntegerProperty bestPostSvcTrialIndexProperty();

    ReadOnlyIntegerProperty bestPreMvvTrialIndexProperty();

    ReadOnlyIntegerProperty bestPostMvvTrialIndexProperty();

    ObservableList<IImmutableMeasurementSet> getPreFvcMeasurements();

    ObservableList<IImmutableMeasurementSet> getPostFvcMeasurements();

    ObservableList<IImmutableMeasurementSet> getPreSvcMeasurements();

    ObservableList<IImmutableMeasurementSet> getPostSvcMeasurements();

    ObservableList<IImmutableMeasurementSet> getPreMvvMeasurements();

    ObservableList<IImmutableMeasurementSet> getPostMvvMeasurements();

    ObservableList<IImmutableSampleList2D> getPreFvcSamples();

    ObservableList<IImmutableSampleList2D> getPostFvcSamples();

    ObservableList<IImmutableSampleList2D> getPreSvcSamples();

    ObservableList<IImmutableSampleList2D> getPostSvcSamples();

    ObservableList<IImmutableSampleList2D> getPreMvvSamples();

    ObservableList<IImmutableSampleList2D> getPostMvvSamples();

    IntegerProperty timeZoneOffsetProperty();

    StringProperty alternatePatientIdProperty();

    StringProperty initialsProperty();

    StringProperty trialIdProperty();

    StringProperty trialOIDProperty();

    StringProperty studySiteOIDProperty();

    StringProperty visitCodeProperty();

    StringProperty studySiteIdProperty();

    StringProperty randomizationIdProperty();
}
