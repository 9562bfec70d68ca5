package ch.schiller.recording.spiro;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.EAdditionalDisease;
import ch.schiller.ecg.pdms.model.ECardioVascularDisease;
import ch.schiller.ecg.pdms.model.EConsciousness;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERecordingReadState;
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
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryNormals;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryStandard;
import ch.schiller.recording.spiro.ESpirometryReportType;
import ch.schiller.recording.spiro.ESpirometryTime;
import ch.schiller.recording.spiro.ESpirometryVolume;
import ch.schiller.ui.interpretationeditor.InterpretationEditorModel;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javafx.beans.Observable;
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
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.spiro.SpirometryModel, written from its callers.
// The spirometry recording model: patient, visit and recording fields, the interpretations, and per test
// (pre/post FVC, SVC, MVV) the trials with their samples and measurements. Predicted values and lower
// limits of normal follow the ECSC 1993 equations from sex, age and height. The entities (patient, visit,
// recording, spirometry data) are read and written through their bean accessors.
public class SpirometryModel implements ISpirometryModel
{
    private final StringProperty patientUUID = new SimpleStringProperty(this, "patientUUID");
    private final StringProperty patientId = new SimpleStringProperty(this, "patientId");
    private final ObjectProperty<LocalDate> dateOfBirth = new SimpleObjectProperty<>(this, "dateOfBirth");
    private final ObjectProperty<EEthnicity> ethnicity = new SimpleObjectProperty<>(this, "ethnicity");
    private final StringProperty firstname = new SimpleStringProperty(this, "firstname");
    private final ObjectProperty<EGender> gender = new SimpleObjectProperty<>(this, "gender");
    private final ObjectProperty<Integer> patientHeight = new SimpleObjectProperty<>(this, "patientHeight");
    private final StringProperty lastname = new SimpleStringProperty(this, "lastname");
    private final ObjectProperty<EPacemaker> patientPacemaker = new SimpleObjectProperty<>(this, "patientPacemaker");
    private final ObjectProperty<Integer> patientWeight = new SimpleObjectProperty<>(this, "patientWeight");
    private final StringProperty accountNumber = new SimpleStringProperty(this, "accountNumber");
    private final StringProperty anamnese = new SimpleStringProperty(this, "anamnese");
    private final StringProperty maidenName = new SimpleStringProperty(this, "maidenName");
    private final StringProperty socialSecurityNumber = new SimpleStringProperty(this, "socialSecurityNumber");
    private final IntegerProperty patientDatasource = new SimpleIntegerProperty(this, "patientDatasource");
    private final StringProperty visitUUID = new SimpleStringProperty(this, "visitUUID");
    private final StringProperty visitId = new SimpleStringProperty(this, "visitId");
    private final StringProperty attendingPhysician = new SimpleStringProperty(this, "attendingPhysician");
    private final StringProperty attendingInstitute = new SimpleStringProperty(this, "attendingInstitute");
    private final StringProperty attendingDepartment = new SimpleStringProperty(this, "attendingDepartment");
    private final StringProperty location = new SimpleStringProperty(this, "location");
    private final StringProperty referringPhysician = new SimpleStringProperty(this, "referringPhysician");
    private final StringProperty referringInstitute = new SimpleStringProperty(this, "referringInstitute");
    private final StringProperty referringDepartment = new SimpleStringProperty(this, "referringDepartment");
    private final ObjectProperty<ZonedDateTime> visitStartTime = new SimpleObjectProperty<>(this, "visitStartTime");
    private final IntegerProperty visitDatasource = new SimpleIntegerProperty(this, "visitDatasource");
    private final BooleanProperty editRecordingEnabled = new SimpleBooleanProperty(this, "editRecordingEnabled");
    private final BooleanProperty revalidateRecordingEnabled = new SimpleBooleanProperty(this, "revalidateRecordingEnabled");
    private final StringProperty recordingUUID = new SimpleStringProperty(this, "recordingUUID");
    private final StringProperty externalRecordingId = new SimpleStringProperty(this, "externalRecordingId");
    private final StringProperty acquiringTechnician = new SimpleStringProperty(this, "acquiringTechnician");
    private final StringProperty acquiringInstitute = new SimpleStringProperty(this, "acquiringInstitute");
    private final StringProperty acquiringDepartment = new SimpleStringProperty(this, "acquiringDepartment");
    private final StringProperty relatedDepartment = new SimpleStringProperty(this, "relatedDepartment");
    private final StringProperty relatedInstitute = new SimpleStringProperty(this, "relatedInstitute");
    private final ObjectProperty<Period> age = new SimpleObjectProperty<>(this, "age");
    private final ObjectProperty<Integer> recordingHeight = new SimpleObjectProperty<>(this, "recordingHeight");
    private final ObjectProperty<Integer> recordingWeight = new SimpleObjectProperty<>(this, "recordingWeight");
    private final ObjectProperty<EPacemaker> recordingPacemaker = new SimpleObjectProperty<>(this, "recordingPacemaker");
    private final StringProperty applicationId = new SimpleStringProperty(this, "applicationId");
    private final StringProperty deviceId = new SimpleStringProperty(this, "deviceId");
    private final StringProperty deviceModel = new SimpleStringProperty(this, "deviceModel");
    private final StringProperty deviceVersion = new SimpleStringProperty(this, "deviceVersion");
    private final StringProperty indication = new SimpleStringProperty(this, "indication");
    private final ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithm = new SimpleObjectProperty<>(this, "interpretationAlgorithm");
    private final ObjectProperty<Long> jobId = new SimpleObjectProperty<>(this, "jobId");
    private final StringProperty room = new SimpleStringProperty(this, "room");
    private final ListProperty<Medication> medications = new SimpleListProperty<>(this, "medications", FXCollections.observableArrayList());
    private final ReadOnlyBooleanWrapper digitalis = new ReadOnlyBooleanWrapper(this, "digitalis");
    private final StringProperty recordingComment = new SimpleStringProperty(this, "recordingComment");
    private final ObjectProperty<ZonedDateTime> recordingEndTime = new SimpleObjectProperty<>(this, "recordingEndTime");
    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>(this, "recordingStartTime");
    private final StringProperty serialNr = new SimpleStringProperty(this, "serialNr");
    private final ObjectProperty<RecordingLock> recordingLock = new SimpleObjectProperty<>(this, "recordingLock");
    private final BooleanProperty readState = new SimpleBooleanProperty(this, "readState");
    private final ReadOnlyObjectWrapper<ERecordingSyncState> syncState = new ReadOnlyObjectWrapper<>(this, "syncState");
    private final ReadOnlyObjectWrapper<ERecordingState> recordingState = new ReadOnlyObjectWrapper<>(this, "recordingState");
    private final ObjectProperty<ERecordingType> recordingType = new SimpleObjectProperty<>(this, "recordingType");
    private final StringProperty orderId = new SimpleStringProperty(this, "orderId");
    private final StringProperty orderProtocol = new SimpleStringProperty(this, "orderProtocol");
    private final ObjectProperty<ECardioVascularDisease> cardioVascularDisease = new SimpleObjectProperty<>(this, "cardioVascularDisease");
    private final ObjectProperty<EAdditionalDisease> additionalDisease1 = new SimpleObjectProperty<>(this, "additionalDisease1");
    private final ObjectProperty<EAdditionalDisease> additionalDisease2 = new SimpleObjectProperty<>(this, "additionalDisease2");
    private final ObjectProperty<EConsciousness> consciousness = new SimpleObjectProperty<>(this, "consciousness");
    private final ObjectProperty<ESmokingStatus> smokingStatus = new SimpleObjectProperty<>(this, "smokingStatus");
    private final StringProperty genericData1 = new SimpleStringProperty(this, "genericData1");
    private final StringProperty genericData2 = new SimpleStringProperty(this, "genericData2");
    private final StringProperty genericData3 = new SimpleStringProperty(this, "genericData3");
    private final BooleanProperty emergency = new SimpleBooleanProperty(this, "emergency");
    private final StringProperty studyId = new SimpleStringProperty(this, "studyId");
    private final StringProperty studyDescription = new SimpleStringProperty(this, "studyDescription");
    private final StringProperty diagnosis = new SimpleStringProperty(this, "diagnosis");
    private final StringProperty orderingProvider = new SimpleStringProperty(this, "orderingProvider");
    private final ObjectProperty<RecordingFile> semaFile = new SimpleObjectProperty<>(this, "semaFile");
    private final ObjectProperty<RecordingFile> refFile = new SimpleObjectProperty<>(this, "refFile");
    private final ObservableList<RecordingFile> pdfFiles = FXCollections.observableArrayList();
    private final BooleanProperty newRecording = new SimpleBooleanProperty(this, "newRecording");
    private final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly");
    private final ObjectProperty<EInterpretationCategory> interpretationCategory = new SimpleObjectProperty<>(this, "interpretationCategory");
    private final ObjectProperty<IEventList> events = new SimpleObjectProperty<>(this, "events");
    private final BooleanProperty showReference = new SimpleBooleanProperty(this, "showReference");
    private final ObjectProperty<IImmutableMeasurementSet> referenceMeasurements = new SimpleObjectProperty<>(this, "referenceMeasurements");
    private final ObjectProperty<IImmutableMeasurementSet> lowerLimitMeasurements = new SimpleObjectProperty<>(this, "lowerLimitMeasurements");
    private final ObjectProperty<ESpirometryReportType> reportType = new SimpleObjectProperty<>(this, "reportType", ESpirometryReportType.Best);
    private final ObjectProperty<EUnit> pefUnit = new SimpleObjectProperty<>(this, "pefUnit");
    private final ObjectProperty<ESpirometryVolume> fvcVolume = new SimpleObjectProperty<>(this, "fvcVolume", ESpirometryVolume._10_mm_per_l);
    private final ObjectProperty<ESpirometryTime> fvcTime = new SimpleObjectProperty<>(this, "fvcTime", ESpirometryTime._20_mm_per_s);
    private final ObjectProperty<ESpirometryVolume> svcMvvVolume = new SimpleObjectProperty<>(this, "svcMvvVolume", ESpirometryVolume._10_mm_per_l);
    private final ObjectProperty<ESpirometryTime> svcMvvTime = new SimpleObjectProperty<>(this, "svcMvvTime", ESpirometryTime._20_mm_per_s);
    private final ReadOnlyIntegerWrapper bestPreFvcTrialIndex = new ReadOnlyIntegerWrapper(this, "bestPreFvcTrialIndex", -1);
    private final ReadOnlyIntegerWrapper bestPostFvcTrialIndex = new ReadOnlyIntegerWrapper(this, "bestPostFvcTrialIndex", -1);
    private final ReadOnlyIntegerWrapper bestPreSvcTrialIndex = new ReadOnlyIntegerWrapper(this, "bestPreSvcTrialIndex", -1);
    private final ReadOnlyIntegerWrapper bestPostSvcTrialIndex = new ReadOnlyIntegerWrapper(this, "bestPostSvcTrialIndex", -1);
    private final ReadOnlyIntegerWrapper bestPreMvvTrialIndex = new ReadOnlyIntegerWrapper(this, "bestPreMvvTrialIndex", -1);
    private final ReadOnlyIntegerWrapper bestPostMvvTrialIndex = new ReadOnlyIntegerWrapper(this, "bestPostMvvTrialIndex", -1);
    private final ObservableList<IImmutableMeasurementSet> preFvcMeasurements = FXCollections.observableArrayList();
    private final ObservableList<IImmutableMeasurementSet> postFvcMeasurements = FXCollections.observableArrayList();
    private final ObservableList<IImmutableMeasurementSet> preSvcMeasurements = FXCollections.observableArrayList();
    private final ObservableList<IImmutableMeasurementSet> postSvcMeasurements = FXCollections.observableArrayList();
    private final ObservableList<IImmutableMeasurementSet> preMvvMeasurements = FXCollections.observableArrayList();
    private final ObservableList<IImmutableMeasurementSet> postMvvMeasurements = FXCollections.observableArrayList();
    private final ObservableList<IImmutableSampleList2D> preFvcSamples = FXCollections.observableArrayList();
    private final ObservableList<IImmutableSampleList2D> postFvcSamples = FXCollections.observableArrayList();
    private final ObservableList<IImmutableSampleList2D> preSvcSamples = FXCollections.observableArrayList();
    private final ObservableList<IImmutableSampleList2D> postSvcSamples = FXCollections.observableArrayList();
    private final ObservableList<IImmutableSampleList2D> preMvvSamples = FXCollections.observableArrayList();
    private final ObservableList<IImmutableSampleList2D> postMvvSamples = FXCollections.observableArrayList();
    private final IntegerProperty timeZoneOffset = new SimpleIntegerProperty(this, "timeZoneOffset");
    private final StringProperty alternatePatientId = new SimpleStringProperty(this, "alternatePatientId");
    private final StringProperty initials = new SimpleStringProperty(this, "initials");
    private final StringProperty trialId = new SimpleStringProperty(this, "trialId");
    private final StringProperty trialOID = new SimpleStringProperty(this, "trialOID");
    private final StringProperty studySiteOID = new SimpleStringProperty(this, "studySiteOID");
    private final StringProperty visitCode = new SimpleStringProperty(this, "visitCode");
    private final StringProperty studySiteId = new SimpleStringProperty(this, "studySiteId");
    private final StringProperty randomizationId = new SimpleStringProperty(this, "randomizationId");
    private final InterpretationEditorModel interpretation = new InterpretationEditorModel();
    private final Map<Property<?>, Object> baseline = new HashMap<>();
    private final List<Property<?>> tracked = List.of(patientUUID, patientId, dateOfBirth, ethnicity, firstname, gender, patientHeight, lastname, patientPacemaker, patientWeight, accountNumber, anamnese, maidenName, socialSecurityNumber, patientDatasource, visitUUID, visitId, attendingPhysician, attendingInstitute, attendingDepartment, location, referringPhysician, referringInstitute, referringDepartment, visitStartTime, visitDatasource, recordingUUID, externalRecordingId, acquiringTechnician, acquiringInstitute, acquiringDepartment, relatedDepartment, relatedInstitute, age, recordingHeight, recordingWeight, recordingPacemaker, applicationId, deviceId, deviceModel, deviceVersion, indication, interpretationAlgorithm, jobId, room, medications, recordingComment, recordingEndTime, recordingStartTime, serialNr, recordingType, orderId, orderProtocol, cardioVascularDisease, additionalDisease1, additionalDisease2, consciousness, smokingStatus, genericData1, genericData2, genericData3, emergency, studyId, studyDescription, diagnosis, orderingProvider, interpretationCategory, events, referenceMeasurements, lowerLimitMeasurements, timeZoneOffset, alternatePatientId, initials, trialId, trialOID, studySiteOID, visitCode, studySiteId, randomizationId);
    // the predicted values follow the fields above, so they are made after them
    private final DoubleBinding fvcReference = predicted("fvc", false);
    private final DoubleBinding fev10Reference = predicted("fev10", false);
    private final DoubleBinding pefReference = predicted("pef", false);
    private final DoubleBinding mef75Reference = predicted("mef75", false);
    private final DoubleBinding mef50Reference = predicted("mef50", false);
    private final DoubleBinding mef25Reference = predicted("mef25", false);
    private final DoubleBinding svcReference = predicted("svc", false);
    private final DoubleBinding fvcLowerLimit = predicted("fvc", true);
    private final DoubleBinding fev10LowerLimit = predicted("fev10", true);
    private final DoubleBinding pefLowerLimit = predicted("pef", true);
    private final DoubleBinding mef75LowerLimit = predicted("mef75", true);
    private final DoubleBinding mef50LowerLimit = predicted("mef50", true);
    private final DoubleBinding mef25LowerLimit = predicted("mef25", true);
    private final DoubleBinding svcLowerLimit = predicted("svc", true);
    private final BooleanBinding trackedDirty = Bindings.createBooleanBinding(
            () -> tracked.stream().anyMatch(this::isDirty), tracked.toArray(new Observable[0]));
    private final BooleanExpression dirty = trackedDirty.or(interpretation.dirtyBinding());
    private final ObjectBinding<Float> patientBMI = bmi(patientWeight, patientHeight);
    private final ObjectBinding<Float> recordingBMI = bmi(recordingWeight, recordingHeight);

    public SpirometryModel()
    {
        snapshot();
    }

    @Override
    public DoubleBinding fvcReferenceBinding()
    {
        return fvcReference;
    }

    @Override
    public DoubleBinding fev10ReferenceBinding()
    {
        return fev10Reference;
    }

    @Override
    public DoubleBinding pefReferenceBinding()
    {
        return pefReference;
    }

    @Override
    public DoubleBinding mef75ReferenceBinding()
    {
        return mef75Reference;
    }

    @Override
    public DoubleBinding mef50ReferenceBinding()
    {
        return mef50Reference;
    }

    @Override
    public DoubleBinding mef25ReferenceBinding()
    {
        return mef25Reference;
    }

    @Override
    public DoubleBinding svcReferenceBinding()
    {
        return svcReference;
    }

    @Override
    public DoubleBinding fvcLowerLimitBinding()
    {
        return fvcLowerLimit;
    }

    @Override
    public DoubleBinding fev10LowerLimitBinding()
    {
        return fev10LowerLimit;
    }

    @Override
    public DoubleBinding pefLowerLimitBinding()
    {
        return pefLowerLimit;
    }

    @Override
    public DoubleBinding mef75LowerLimitBinding()
    {
        return mef75LowerLimit;
    }

    @Override
    public DoubleBinding mef50LowerLimitBinding()
    {
        return mef50LowerLimit;
    }

    @Override
    public DoubleBinding mef25LowerLimitBinding()
    {
        return mef25LowerLimit;
    }

    @Override
    public DoubleBinding svcLowerLimitBinding()
    {
        return svcLowerLimit;
    }

    @Override
    public StringProperty patientUUIDProperty()
    {
        return patientUUID;
    }

    @Override
    public StringProperty patientIdProperty()
    {
        return patientId;
    }

    @Override
    public ObjectProperty<LocalDate> dateOfBirthProperty()
    {
        return dateOfBirth;
    }

    @Override
    public ObjectProperty<EEthnicity> ethnicityProperty()
    {
        return ethnicity;
    }

    @Override
    public StringProperty firstnameProperty()
    {
        return firstname;
    }

    @Override
    public ObjectProperty<EGender> genderProperty()
    {
        return gender;
    }

    @Override
    public ObjectProperty<Integer> patientHeightProperty()
    {
        return patientHeight;
    }

    @Override
    public StringProperty lastnameProperty()
    {
        return lastname;
    }

    @Override
    public ObjectProperty<EPacemaker> patientPacemakerProperty()
    {
        return patientPacemaker;
    }

    @Override
    public ObjectProperty<Integer> patientWeightProperty()
    {
        return patientWeight;
    }

    @Override
    public StringProperty accountNumberProperty()
    {
        return accountNumber;
    }

    @Override
    public StringProperty anamneseProperty()
    {
        return anamnese;
    }

    @Override
    public StringProperty maidenNameProperty()
    {
        return maidenName;
    }

    @Override
    public StringProperty socialSecurityNumberProperty()
    {
        return socialSecurityNumber;
    }

    @Override
    public IntegerProperty patientDatasourceProperty()
    {
        return patientDatasource;
    }

    @Override
    public StringProperty visitUUIDProperty()
    {
        return visitUUID;
    }

    @Override
    public StringProperty visitIdProperty()
    {
        return visitId;
    }

    @Override
    public StringProperty attendingPhysicianProperty()
    {
        return attendingPhysician;
    }

    @Override
    public StringProperty attendingInstituteProperty()
    {
        return attendingInstitute;
    }

    @Override
    public StringProperty attendingDepartmentProperty()
    {
        return attendingDepartment;
    }

    @Override
    public StringProperty locationProperty()
    {
        return location;
    }

    @Override
    public StringProperty referringPhysicianProperty()
    {
        return referringPhysician;
    }

    @Override
    public StringProperty referringInstituteProperty()
    {
        return referringInstitute;
    }

    @Override
    public StringProperty referringDepartmentProperty()
    {
        return referringDepartment;
    }

    @Override
    public ObjectProperty<ZonedDateTime> visitStartTimeProperty()
    {
        return visitStartTime;
    }

    @Override
    public IntegerProperty visitDatasourceProperty()
    {
        return visitDatasource;
    }

    @Override
    public BooleanProperty editRecordingEnabledProperty()
    {
        return editRecordingEnabled;
    }

    @Override
    public BooleanProperty revalidateRecordingEnabledProperty()
    {
        return revalidateRecordingEnabled;
    }

    @Override
    public StringProperty recordingUUIDProperty()
    {
        return recordingUUID;
    }

    @Override
    public StringProperty externalRecordingIdProperty()
    {
        return externalRecordingId;
    }

    @Override
    public StringProperty acquiringTechnicianProperty()
    {
        return acquiringTechnician;
    }

    @Override
    public StringProperty acquiringInstituteProperty()
    {
        return acquiringInstitute;
    }

    @Override
    public StringProperty acquiringDepartmentProperty()
    {
        return acquiringDepartment;
    }

    @Override
    public StringProperty relatedDepartmentProperty()
    {
        return relatedDepartment;
    }

    @Override
    public StringProperty relatedInstituteProperty()
    {
        return relatedInstitute;
    }

    @Override
    public ObjectProperty<Period> ageProperty()
    {
        return age;
    }

    @Override
    public ObjectProperty<Integer> recordingHeightProperty()
    {
        return recordingHeight;
    }

    @Override
    public ObjectProperty<Integer> recordingWeightProperty()
    {
        return recordingWeight;
    }

    @Override
    public ObjectProperty<EPacemaker> recordingPacemakerProperty()
    {
        return recordingPacemaker;
    }

    @Override
    public StringProperty applicationIdProperty()
    {
        return applicationId;
    }

    @Override
    public StringProperty deviceIdProperty()
    {
        return deviceId;
    }

    @Override
    public StringProperty deviceModelProperty()
    {
        return deviceModel;
    }

    @Override
    public StringProperty deviceVersionProperty()
    {
        return deviceVersion;
    }

    @Override
    public StringProperty indicationProperty()
    {
        return indication;
    }

    @Override
    public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty()
    {
        return interpretationAlgorithm;
    }

    @Override
    public ObjectProperty<Interpretation> editedInterpretationProperty()
    {
        return interpretation.editedInterpretationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty()
    {
        return interpretation.latestInterpretationProperty();
    }

    @Override
    public ObjectProperty<Long> jobIdProperty()
    {
        return jobId;
    }

    @Override
    public StringProperty roomProperty()
    {
        return room;
    }

    @Override
    public ListProperty<Medication> getMedications()
    {
        return medications;
    }

    @Override
    public ReadOnlyBooleanProperty digitalisProperty()
    {
        return digitalis.getReadOnlyProperty();
    }

    @Override
    public StringProperty recordingCommentProperty()
    {
        return recordingComment;
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingEndTimeProperty()
    {
        return recordingEndTime;
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty()
    {
        return recordingStartTime;
    }

    @Override
    public StringProperty serialNrProperty()
    {
        return serialNr;
    }

    @Override
    public ObjectProperty<RecordingLock> recordingLockProperty()
    {
        return recordingLock;
    }

    @Override
    public BooleanProperty readStateProperty()
    {
        return readState;
    }

    @Override
    public ReadOnlyObjectProperty<ERecordingSyncState> syncStateProperty()
    {
        return syncState.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ERecordingState> recordingStateProperty()
    {
        return recordingState.getReadOnlyProperty();
    }

    @Override
    public ObjectProperty<ERecordingType> recordingTypeProperty()
    {
        return recordingType;
    }

    @Override
    public StringProperty orderIdProperty()
    {
        return orderId;
    }

    @Override
    public StringProperty orderProtocolProperty()
    {
        return orderProtocol;
    }

    @Override
    public ObjectProperty<ECardioVascularDisease> cardioVascularDiseaseProperty()
    {
        return cardioVascularDisease;
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease1Property()
    {
        return additionalDisease1;
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease2Property()
    {
        return additionalDisease2;
    }

    @Override
    public ObjectProperty<EConsciousness> consciousnessProperty()
    {
        return consciousness;
    }

    @Override
    public ObjectProperty<ESmokingStatus> smokingStatusProperty()
    {
        return smokingStatus;
    }

    @Override
    public StringProperty genericData1Property()
    {
        return genericData1;
    }

    @Override
    public StringProperty genericData2Property()
    {
        return genericData2;
    }

    @Override
    public StringProperty genericData3Property()
    {
        return genericData3;
    }

    @Override
    public BooleanProperty emergencyProperty()
    {
        return emergency;
    }

    @Override
    public StringProperty studyIdProperty()
    {
        return studyId;
    }

    @Override
    public StringProperty studyDescriptionProperty()
    {
        return studyDescription;
    }

    @Override
    public StringProperty diagnosisProperty()
    {
        return diagnosis;
    }

    @Override
    public StringProperty orderingProviderProperty()
    {
        return orderingProvider;
    }

    @Override
    public ObjectProperty<RecordingFile> semaFileProperty()
    {
        return semaFile;
    }

    @Override
    public ObjectProperty<RecordingFile> refFileProperty()
    {
        return refFile;
    }

    @Override
    public ObservableList<RecordingFile> getPdfFiles()
    {
        return pdfFiles;
    }

    @Override
    public BooleanProperty newRecordingProperty()
    {
        return newRecording;
    }

    @Override
    public BooleanProperty readOnlyProperty()
    {
        return readOnly;
    }

    @Override
    public Recording fillInterpretationDataWithModel(Recording recording)
    {
        return interpretation.fillInterpretationDataWithModel(recording);
    }

    @Override
    public void fillModelWithInterpretationData(Recording recording)
    {
        interpretation.fillModelWithInterpretationData(recording);
    }

    @Override
    public BooleanProperty automaticInterpretationEnabledProperty()
    {
        return interpretation.automaticInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty editInterpretationEnabledProperty()
    {
        return interpretation.editInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty validateInterpretationEnabledProperty()
    {
        return interpretation.validateInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty revalidateInterpretationEnabledProperty()
    {
        return interpretation.revalidateInterpretationEnabledProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty()
    {
        return interpretation.describedByProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty()
    {
        return interpretation.validatedByProperty();
    }

    @Override
    public ObservableList<Interpretation> getInterpretations()
    {
        return interpretation.getInterpretations();
    }

    @Override
    public BooleanProperty recordingEditableProperty()
    {
        return interpretation.recordingEditableProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty()
    {
        return interpretation.activeInterpretationProperty();
    }

    @Override
    public ReadOnlyStringProperty counterProperty()
    {
        return interpretation.counterProperty();
    }

    @Override
    public ReadOnlyStringProperty headerProperty()
    {
        return interpretation.headerProperty();
    }

    @Override
    public BooleanExpression interpretationValidatableBinding()
    {
        return interpretation.interpretationValidatableBinding();
    }

    @Override
    public BooleanExpression interpretationEditableBinding()
    {
        return interpretation.interpretationEditableBinding();
    }

    @Override
    public BooleanExpression isNewestInterpretation()
    {
        return interpretation.isNewestInterpretation();
    }

    @Override
    public BooleanExpression isOldestInterpretation()
    {
        return interpretation.isOldestInterpretation();
    }

    @Override
    public void selectNewerInterpretation()
    {
        interpretation.selectNewerInterpretation();
    }

    @Override
    public void selectOlderInterpretation()
    {
        interpretation.selectOlderInterpretation();
    }

    @Override
    public void duplicateNewestInterpretationIfNecessary(String currentText, Set<TextBlockRef> textBlockRefs)
    {
        interpretation.duplicateNewestInterpretationIfNecessary(currentText, textBlockRefs);
    }

    @Override
    public void updateInterpretationCategory()
    {
        interpretation.updateInterpretationCategory();
    }

    @Override
    public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty()
    {
        return interpretation.categoryOfActiveInterpretationProperty();
    }

    @Override
    public ObjectProperty<EInterpretationCategory> interpretationCategoryProperty()
    {
        return interpretationCategory;
    }

    @Override
    public void validateNewestInterpretation()
    {
        interpretation.validateNewestInterpretation();
    }

    @Override
    public void addInterpretation(Interpretation newInterpretation)
    {
        interpretation.addInterpretation(newInterpretation);
    }

    @Override
    public void switchToManual()
    {
        interpretation.switchToManual();
    }

    @Override
    public ObjectProperty<IEventList> eventsProperty()
    {
        return events;
    }

    @Override
    public BooleanProperty showReferenceProperty()
    {
        return showReference;
    }

    @Override
    public ObjectProperty<IImmutableMeasurementSet> referenceMeasurementsProperty()
    {
        return referenceMeasurements;
    }

    @Override
    public ObjectProperty<IImmutableMeasurementSet> lowerLimitMeasurementsProperty()
    {
        return lowerLimitMeasurements;
    }

    @Override
    public ObjectProperty<ESpirometryReportType> reportTypeProperty()
    {
        return reportType;
    }

    @Override
    public ObjectProperty<EUnit> pefUnitProperty()
    {
        return pefUnit;
    }

    @Override
    public ObjectProperty<ESpirometryVolume> fvcVolumeProperty()
    {
        return fvcVolume;
    }

    @Override
    public ObjectProperty<ESpirometryTime> fvcTimeProperty()
    {
        return fvcTime;
    }

    @Override
    public ObjectProperty<ESpirometryVolume> svcMvvVolumeProperty()
    {
        return svcMvvVolume;
    }

    @Override
    public ObjectProperty<ESpirometryTime> svcMvvTimeProperty()
    {
        return svcMvvTime;
    }

    @Override
    public ReadOnlyIntegerProperty bestPreFvcTrialIndexProperty()
    {
        return bestPreFvcTrialIndex.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty bestPostFvcTrialIndexProperty()
    {
        return bestPostFvcTrialIndex.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty bestPreSvcTrialIndexProperty()
    {
        return bestPreSvcTrialIndex.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty bestPostSvcTrialIndexProperty()
    {
        return bestPostSvcTrialIndex.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty bestPreMvvTrialIndexProperty()
    {
        return bestPreMvvTrialIndex.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty bestPostMvvTrialIndexProperty()
    {
        return bestPostMvvTrialIndex.getReadOnlyProperty();
    }

    @Override
    public ObservableList<IImmutableMeasurementSet> getPreFvcMeasurements()
    {
        return preFvcMeasurements;
    }

    @Override
    public ObservableList<IImmutableMeasurementSet> getPostFvcMeasurements()
    {
        return postFvcMeasurements;
    }

    @Override
    public ObservableList<IImmutableMeasurementSet> getPreSvcMeasurements()
    {
        return preSvcMeasurements;
    }

    @Override
    public ObservableList<IImmutableMeasurementSet> getPostSvcMeasurements()
    {
        return postSvcMeasurements;
    }

    @Override
    public ObservableList<IImmutableMeasurementSet> getPreMvvMeasurements()
    {
        return preMvvMeasurements;
    }

    @Override
    public ObservableList<IImmutableMeasurementSet> getPostMvvMeasurements()
    {
        return postMvvMeasurements;
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getPreFvcSamples()
    {
        return preFvcSamples;
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getPostFvcSamples()
    {
        return postFvcSamples;
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getPreSvcSamples()
    {
        return preSvcSamples;
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getPostSvcSamples()
    {
        return postSvcSamples;
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getPreMvvSamples()
    {
        return preMvvSamples;
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getPostMvvSamples()
    {
        return postMvvSamples;
    }

    @Override
    public IntegerProperty timeZoneOffsetProperty()
    {
        return timeZoneOffset;
    }

    @Override
    public StringProperty alternatePatientIdProperty()
    {
        return alternatePatientId;
    }

    @Override
    public StringProperty initialsProperty()
    {
        return initials;
    }

    @Override
    public StringProperty trialIdProperty()
    {
        return trialId;
    }

    @Override
    public StringProperty trialOIDProperty()
    {
        return trialOID;
    }

    @Override
    public StringProperty studySiteOIDProperty()
    {
        return studySiteOID;
    }

    @Override
    public StringProperty visitCodeProperty()
    {
        return visitCode;
    }

    @Override
    public StringProperty studySiteIdProperty()
    {
        return studySiteId;
    }

    @Override
    public StringProperty randomizationIdProperty()
    {
        return randomizationId;
    }

    @Override
    public void reset()
    {
        for (Property<?> p : tracked) {
            clear(p);
        }
        for (ObservableList<?> l : trialLists()) {
            l.clear();
        }
        pdfFiles.clear();
        for (ReadOnlyIntegerWrapper best : bestIndices()) {
            best.set(-1);
        }
        reportType.set(ESpirometryReportType.Best);
        fvcVolume.set(ESpirometryVolume._10_mm_per_l);
        fvcTime.set(ESpirometryTime._20_mm_per_s);
        svcMvvVolume.set(ESpirometryVolume._10_mm_per_l);
        svcMvvTime.set(ESpirometryTime._20_mm_per_s);
        interpretation.reset();
        snapshot();
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return dirty;
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        return baseline.containsKey(property) && !Objects.equals(baseline.get(property), property.getValue());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void revertChanges()
    {
        for (Property<?> p : tracked) {
            if (p instanceof ListProperty) {
                ((ListProperty<Object>) p).setAll((List<Object>) baseline.get(p));
            } else {
                ((Property<Object>) p).setValue(baseline.get(p));
            }
        }
        interpretation.revertChanges();
    }

    @Override
    public void fillModelWithPatientData(Patient patient)
    {
        patientUUID.set(patient.getId());
        patientId.set(patient.getPatientId());
        dateOfBirth.set(patient.getBirthdate());
        ethnicity.set(patient.getEthnicity());
        firstname.set(patient.getFirstname());
        gender.set(patient.getGender());
        patientHeight.set(patient.getHeight());
        lastname.set(patient.getLastname());
        patientPacemaker.set(patient.getPacemaker());
        patientWeight.set(patient.getWeight());
        accountNumber.set(patient.getAccountNumber());
        maidenName.set(patient.getMaidenname());
        socialSecurityNumber.set(patient.getSocialSecurityNumber());
        patientDatasource.set(patient.getDataSourceFlag() == null ? 0 : patient.getDataSourceFlag());
        alternatePatientId.set(patient.getAlternatePatientId());
        initials.set(patient.getInitials());
        // the age at the recording follows the date of birth, whichever of the two is filled last
        updateAge();
        snapshot();
    }

    @Override
    public Patient fillPatientDataWithModel(Patient patient)
    {
        patient.setId(patientUUID.get());
        patient.setPatientId(patientId.get());
        patient.setBirthdate(dateOfBirth.get());
        patient.setEthnicity(ethnicity.get());
        patient.setFirstname(firstname.get());
        patient.setGender(gender.get());
        patient.setHeight(patientHeight.get());
        patient.setLastname(lastname.get());
        patient.setPacemaker(patientPacemaker.get());
        patient.setWeight(patientWeight.get());
        patient.setAccountNumber(accountNumber.get());
        patient.setMaidenname(maidenName.get());
        patient.setSocialSecurityNumber(socialSecurityNumber.get());
        patient.setDataSourceFlag(patientDatasource.get());
        patient.setAlternatePatientId(alternatePatientId.get());
        patient.setInitials(initials.get());
        return patient;
    }

    @Override
    public void fillModelWithVisitData(Visit visit)
    {
        visitUUID.set(visit.getId());
        visitId.set(visit.getVisitId());
        ResponsiblePerson attending = visit.getAttendingPhysician();
        attendingPhysician.set(attending == null ? null : attending.getName());
        attendingInstitute.set(attending == null ? null : attending.getInstitute());
        attendingDepartment.set(attending == null ? null : attending.getDepartment());
        location.set(visit.getLocation());
        ResponsiblePerson referring = visit.getReferringPhysician();
        referringPhysician.set(referring == null ? null : referring.getName());
        referringInstitute.set(referring == null ? null : referring.getInstitute());
        referringDepartment.set(referring == null ? null : referring.getDepartment());
        visitStartTime.set(visit.getStartTime());
        visitDatasource.set(visit.getDataSourceFlag() == null ? 0 : visit.getDataSourceFlag());
        snapshot();
    }

    @Override
    public Visit fillVisitDataWithModel(Visit visit)
    {
        visit.setId(visitUUID.get());
        visit.setVisitId(visitId.get());
        visit.setAttendingPhysician(person(attendingPhysician.get(), attendingDepartment.get(), attendingInstitute.get()));
        visit.setLocation(location.get());
        visit.setReferringPhysician(person(referringPhysician.get(), referringDepartment.get(), referringInstitute.get()));
        visit.setStartTime(visitStartTime.get());
        visit.setDataSourceFlag(visitDatasource.get());
        return visit;
    }

    // A responsible person of the given values, or null when all of them are empty.
    private static ResponsiblePerson person(String name, String department, String institute)
    {
        if ((name == null || name.isBlank()) && (department == null || department.isBlank())
                && (institute == null || institute.isBlank())) {
            return null;
        }
        ResponsiblePerson person = new ResponsiblePerson();
        person.setName(name);
        person.setDepartment(department);
        person.setInstitute(institute);
        return person;
    }

    @Override
    public void fillModelWithRecordingData(Recording recording)
    {
        recordingUUID.set(recording.getId());
        externalRecordingId.set(recording.getExternalRecordingId());
        ResponsiblePerson technician = recording.getAcquiringTechnician();
        acquiringTechnician.set(technician == null ? null : technician.getName());
        acquiringInstitute.set(technician == null ? null : technician.getInstitute());
        acquiringDepartment.set(technician == null ? null : technician.getDepartment());
        relatedDepartment.set(recording.getRelatedDepartment());
        relatedInstitute.set(recording.getRelatedInstitute());
        recordingHeight.set(recording.getHeight());
        recordingWeight.set(recording.getWeight());
        recordingPacemaker.set(recording.getPacemaker());
        deviceId.set(recording.getDeviceId());
        deviceModel.set(recording.getDeviceModel());
        deviceVersion.set(recording.getDeviceVersion());
        indication.set(recording.getIndicationDocument() == null ? null : recording.getIndicationDocument().getPlainText());
        jobId.set(recording.getJobId());
        room.set(recording.getRoom());
        medications.setAll(recording.getMedications() == null ? List.of() : recording.getMedications());
        recordingComment.set(recording.getComment());
        recordingStartTime.set(recording.getStartTime());
        recordingEndTime.set(recording.getEndTime());
        timeZoneOffset.set(recording.getStartTime() == null ? 0 : recording.getStartTime().getOffset().getTotalSeconds() / 60);
        serialNr.set(recording.getDeviceSerialNr());
        recordingLock.set(recording.getLock());
        readState.set(recording.getMarkAsRead() == null || recording.getMarkAsRead() != ERecordingReadState.UNREAD.getByte());
        syncState.set(recording.getSynced());
        recordingState.set(recording.getRecordingState());
        interpretationCategory.set(recording.getCategory());
        interpretationAlgorithm.set(recording.getInterpretationAlgorithm());
        recordingType.set(recording.getRecordingType());
        orderId.set(recording.getOrderId());
        orderProtocol.set(recording.getOrderProtocol());
        cardioVascularDisease.set(recording.getCardioVascularDisease());
        additionalDisease1.set(recording.getAdditionalDisease());
        consciousness.set(recording.getConsciousness());
        smokingStatus.set(recording.getSmokingStatus());
        genericData1.set(recording.getGenericData1());
        genericData2.set(recording.getGenericData2());
        genericData3.set(recording.getGenericData3());
        studyId.set(recording.getStudyId());
        studyDescription.set(recording.getStudyDescription());
        diagnosis.set(recording.getDiagnosis());
        orderingProvider.set(recording.getOrderingProvider());
        emergency.set(recording.getEmergency() != null && recording.getEmergency() == 1);
        semaFile.set(null);
        refFile.set(null);
        pdfFiles.clear();
        if (recording.getRecordingFiles() != null) {
            for (RecordingFile file : recording.getRecordingFiles()) {
                if (file.getFiletype() == EFileFormat.SEMA3) {
                    semaFile.set(file);
                } else if (file.getFiletype() == EFileFormat.REF) {
                    refFile.set(file);
                } else if (file.getFiletype() == EFileFormat.PDF) {
                    pdfFiles.add(file);
                }
            }
        }
        newRecording.set(false);
        updateAge();
        snapshot();
    }

    @Override
    public Recording fillRecordingDataWithModel(Recording recording)
    {
        recording.setId(recordingUUID.get());
        recording.setExternalRecordingId(externalRecordingId.get());
        recording.setAcquiringTechnician(person(acquiringTechnician.get(), acquiringDepartment.get(), acquiringInstitute.get()));
        recording.setRelatedDepartment(relatedDepartment.get());
        recording.setRelatedInstitute(relatedInstitute.get());
        recording.setHeight(recordingHeight.get());
        recording.setWeight(recordingWeight.get());
        recording.setPacemaker(recordingPacemaker.get());
        recording.setDeviceId(deviceId.get());
        recording.setDeviceModel(deviceModel.get());
        recording.setDeviceVersion(deviceVersion.get());
        if (indication.get() != null || recording.getIndicationDocument() != null) {
            TextBlockDocument document = recording.getIndicationDocument() == null ? new TextBlockDocument()
                    : recording.getIndicationDocument();
            document.setText(indication.get());
            // the model reads the plain text back
            document.setPlainText(indication.get());
            recording.setIndicationDocument(document);
        }
        recording.setJobId(jobId.get());
        recording.setRoom(room.get());
        recording.setMedications(new ArrayList<>(medications));
        recording.setComment(recordingComment.get());
        recording.setStartTime(recordingStartTime.get());
        recording.setEndTime(recordingEndTime.get());
        recording.setDeviceSerialNr(serialNr.get());
        recording.setLock(recordingLock.get());
        if (syncState.get() != null) {
            recording.setSynced(syncState.get());
        }
        if (recordingState.get() != null) {
            recording.setRecordingState(recordingState.get());
        }
        recording.setCategory(interpretationCategory.get());
        recording.setInterpretationAlgorithm(interpretationAlgorithm.get());
        recording.setRecordingType(recordingType.get());
        recording.setOrderId(orderId.get());
        recording.setOrderProtocol(orderProtocol.get());
        recording.setCardioVascularDisease(cardioVascularDisease.get());
        recording.setAdditionalDisease(additionalDisease1.get());
        recording.setConsciousness(consciousness.get());
        recording.setSmokingStatus(smokingStatus.get());
        recording.setGenericData1(genericData1.get());
        recording.setGenericData2(genericData2.get());
        recording.setGenericData3(genericData3.get());
        recording.setStudyId(studyId.get());
        recording.setStudyDescription(studyDescription.get());
        recording.setDiagnosis(diagnosis.get());
        recording.setOrderingProvider(orderingProvider.get());
        recording.setEmergency((byte) (emergency.get() ? 1 : 0));
        return recording;
    }

    @Override
    public void fillModelWithSpirometryData(SpirometryData data)
    {
        Recording recording = data.getRecording();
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
        events.set(data.getEventList());
        for (ESpirometryStepType type : ESpirometryStepType.values()) {
            if (type == ESpirometryStepType.InvalidStepType) {
                continue;
            }
            SpirometryData.SpirometryStep step = data.getStepMap().get(type);
            samplesOf(type).setAll(step == null ? List.of() : step.getSampleLists());
            measurementsOf(type).setAll(step == null ? List.of() : step.getMeasurementSets());
            bestOf(type).set(samplesOf(type).isEmpty() ? -1 : 0);
        }
        // a loaded recording shows the patient's predicted values; a recorder binds its data controller's instead
        if (!referenceMeasurements.isBound()) {
            referenceMeasurements.set(predictedSet(false));
        }
        if (!lowerLimitMeasurements.isBound()) {
            lowerLimitMeasurements.set(predictedSet(true));
        }
        snapshot();
    }

    // The predicted values (or lower limits) as a measurement set in ml and ml/s, as the data controllers write theirs.
    private IImmutableMeasurementSet predictedSet(boolean lowerLimit)
    {
        Map<ENumericSignal, DoubleBinding> values = Map.of(
                ENumericSignal.SPIRO_FVC, lowerLimit ? fvcLowerLimit : fvcReference,
                ENumericSignal.SPIRO_FEV1_0, lowerLimit ? fev10LowerLimit : fev10Reference,
                ENumericSignal.SPIRO_PEF, lowerLimit ? pefLowerLimit : pefReference,
                ENumericSignal.SPIRO_MEF75_PCT, lowerLimit ? mef75LowerLimit : mef75Reference,
                ENumericSignal.SPIRO_MEF50_PCT, lowerLimit ? mef50LowerLimit : mef50Reference,
                ENumericSignal.SPIRO_MEF25_PCT, lowerLimit ? mef25LowerLimit : mef25Reference,
                ENumericSignal.SPIRO_SVC, lowerLimit ? svcLowerLimit : svcReference);
        IMutableMeasurementSet set = IMutableMeasurementSet.create();
        values.forEach((signal, value) -> {
            if (!Double.isNaN(value.get())) {
                set.put(new Measurement(signal, EResolution.MILLI, (int) Math.round(value.get() * 1000)));
            }
        });
        return set.cloneReadOnly();
    }

    @Override
    public SpirometryData fillSpirometryDataWithModel(SpirometryData data)
    {
        Recording recording = data.getRecording() != null ? data.getRecording() : new Recording();
        fillRecordingDataWithModel(recording);
        fillInterpretationDataWithModel(recording);
        // the recording is stored under the model's visit and patient, as it was read from them
        Visit visit = fillVisitDataWithModel(recording.getVisit() != null ? recording.getVisit() : new Visit());
        visit.addRecording(recording);
        fillPatientDataWithModel(visit.getPatient() != null ? visit.getPatient() : new Patient()).addVisit(visit);
        data.setRecording(recording);
        data.setEventList(events.get());
        Map<ESpirometryStepType, SpirometryData.SpirometryStep> steps = new EnumMap<>(ESpirometryStepType.class);
        for (ESpirometryStepType type : ESpirometryStepType.values()) {
            if (type != ESpirometryStepType.InvalidStepType && !samplesOf(type).isEmpty()) {
                steps.put(type, new SpirometryData.SpirometryStep(samplesOf(type), measurementsOf(type)));
            }
        }
        data.setStepMap(steps);
        return data;
    }

    /**
     * Adds a trial of the given test with its samples.
     */
    @Override
    public void addOriginSamples(ESpirometryStepType stepType, IImmutableSampleList2D samples)
    {
        samplesOf(stepType).add(samples);
        ReadOnlyIntegerWrapper best = bestOf(stepType);
        if (best.get() < 0) {
            best.set(0);
        }
    }

    /**
     * Removes a trial of the given test with its samples and measurements.
     */
    @Override
    public void deleteTrial(ESpirometryStepType stepType, int index)
    {
        ObservableList<IImmutableSampleList2D> samples = samplesOf(stepType);
        ObservableList<IImmutableMeasurementSet> measurements = measurementsOf(stepType);
        if (index >= 0 && index < samples.size()) {
            samples.remove(index);
        }
        if (index >= 0 && index < measurements.size()) {
            measurements.remove(index);
        }
        ReadOnlyIntegerWrapper best = bestOf(stepType);
        if (best.get() == index) {
            best.set(samples.isEmpty() ? -1 : 0);
        } else if (best.get() > index) {
            best.set(best.get() - 1);
        }
    }

    @Override
    public ObjectBinding<Float> patientBMIBinding()
    {
        return patientBMI;
    }

    @Override
    public ObjectBinding<Float> recordingBMIBinding()
    {
        return recordingBMI;
    }

    @Override
    public BooleanExpression editableBinding()
    {
        return readOnly.not().and(recordingEditable());
    }

    @Override
    public BooleanExpression hasNoPdfBinding()
    {
        return Bindings.isEmpty(pdfFiles);
    }

    private BooleanExpression recordingEditable()
    {
        return interpretation.recordingEditableProperty();
    }

    private ObservableList<IImmutableSampleList2D> samplesOf(ESpirometryStepType type)
    {
        switch (type.name()) {
            case "Pre_FVC":
                return preFvcSamples;
            case "Post_FVC":
                return postFvcSamples;
            case "Pre_SVC":
                return preSvcSamples;
            case "Post_SVC":
                return postSvcSamples;
            case "Pre_MVV":
                return preMvvSamples;
            case "Post_MVV":
                return postMvvSamples;
            default:
                throw new IllegalArgumentException("No trials for " + type);
        }
    }

    private ObservableList<IImmutableMeasurementSet> measurementsOf(ESpirometryStepType type)
    {
        switch (type.name()) {
            case "Pre_FVC":
                return preFvcMeasurements;
            case "Post_FVC":
                return postFvcMeasurements;
            case "Pre_SVC":
                return preSvcMeasurements;
            case "Post_SVC":
                return postSvcMeasurements;
            case "Pre_MVV":
                return preMvvMeasurements;
            case "Post_MVV":
                return postMvvMeasurements;
            default:
                throw new IllegalArgumentException("No trials for " + type);
        }
    }

    private ReadOnlyIntegerWrapper bestOf(ESpirometryStepType type)
    {
        switch (type.name()) {
            case "Pre_FVC":
                return bestPreFvcTrialIndex;
            case "Post_FVC":
                return bestPostFvcTrialIndex;
            case "Pre_SVC":
                return bestPreSvcTrialIndex;
            case "Post_SVC":
                return bestPostSvcTrialIndex;
            case "Pre_MVV":
                return bestPreMvvTrialIndex;
            case "Post_MVV":
                return bestPostMvvTrialIndex;
            default:
                throw new IllegalArgumentException("No trials for " + type);
        }
    }

    private List<ObservableList<?>> trialLists()
    {
        return List.of(preFvcSamples, postFvcSamples, preSvcSamples, postSvcSamples, preMvvSamples, postMvvSamples,
                       preFvcMeasurements, postFvcMeasurements, preSvcMeasurements, postSvcMeasurements,
                       preMvvMeasurements, postMvvMeasurements);
    }

    private List<ReadOnlyIntegerWrapper> bestIndices()
    {
        return List.of(bestPreFvcTrialIndex, bestPostFvcTrialIndex, bestPreSvcTrialIndex, bestPostSvcTrialIndex,
                       bestPreMvvTrialIndex, bestPostMvvTrialIndex);
    }

    private void updateAge()
    {
        LocalDate birth = dateOfBirth.get();
        ZonedDateTime at = recordingStartTime.get();
        age.set(birth == null ? null : Period.between(birth, at == null ? LocalDate.now() : at.toLocalDate()));
    }

    private void snapshot()
    {
        baseline.clear();
        for (Property<?> p : tracked) {
            baseline.put(p, p instanceof ListProperty ? new ArrayList<>((ListProperty<?>) p) : p.getValue());
        }
        // a new baseline changes what is dirty, though no tracked value changed
        trackedDirty.invalidate();
    }

    @SuppressWarnings("unchecked")
    private static void clear(Property<?> p)
    {
        if (p instanceof ListProperty) {
            ((ListProperty<?>) p).clear();
        } else if (p instanceof BooleanProperty) {
            ((BooleanProperty) p).set(false);
        } else if (p instanceof IntegerProperty) {
            ((IntegerProperty) p).set(0);
        } else {
            ((Property<Object>) p).setValue(null);
        }
    }

    private static ObjectBinding<Float> bmi(ObjectProperty<Integer> weightKg, ObjectProperty<Integer> heightCm)
    {
        return Bindings.createObjectBinding(() -> {
            Integer w = weightKg.get();
            Integer h = heightCm.get();
            if (w == null || h == null || h <= 0) {
                return null;
            }
            double m = h / 100.0;
            return (float) (w / (m * m));
        }, weightKg, heightCm);
    }

    // ECSC 1993 (Quanjer) adult equations: value = a * height[m] + b * age[years] + c, lower limit = value - 1.64 * RSD.
    // Columns: male a, b, c, RSD, female a, b, c, RSD. Volumes in l, flows in l/s.
    private static final Map<String, double[]> ECSC = Map.of(
            "fvc", new double[] {5.76, -0.026, -4.34, 0.61, 4.43, -0.026, -2.89, 0.43},
            "fev10", new double[] {4.30, -0.029, -2.49, 0.51, 3.95, -0.025, -2.60, 0.38},
            "pef", new double[] {6.14, -0.043, 0.15, 1.21, 5.50, -0.030, -1.11, 0.90},
            "mef75", new double[] {5.46, -0.029, -0.47, 1.71, 3.22, -0.025, 1.60, 1.35},
            "mef50", new double[] {3.79, -0.031, -0.35, 1.32, 2.45, -0.025, 1.16, 1.10},
            "mef25", new double[] {2.61, -0.026, -1.34, 0.78, 1.05, -0.025, 1.11, 0.69},
            "svc", new double[] {6.10, -0.028, -4.65, 0.56, 4.66, -0.026, -3.28, 0.42});

    private DoubleBinding predicted(String key, boolean lowerLimit)
    {
        double[] c = ECSC.get(key);
        return Bindings.createDoubleBinding(() -> {
            Integer heightCm = recordingHeight.get() != null ? recordingHeight.get() : patientHeight.get();
            LocalDate birth = dateOfBirth.get();
            if (heightCm == null || birth == null || gender.get() == null) {
                return Double.NaN;
            }
            ZonedDateTime at = recordingStartTime.get();
            double years = Period.between(birth, at == null ? LocalDate.now() : at.toLocalDate()).getYears();
            int o = gender.get().name().toLowerCase().startsWith("f") ? 4 : 0;
            double value = c[o] * heightCm / 100.0 + c[o + 1] * years + c[o + 2];
            return lowerLimit ? value - 1.64 * c[o + 3] : value;
        }, recordingHeight, patientHeight, dateOfBirth, gender, recordingStartTime);
    }
}
