package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.EAdditionalDisease;
import ch.schiller.ecg.pdms.model.ECardioVascularDisease;
import ch.schiller.ecg.pdms.model.EConsciousness;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERecordingReadState;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESmokingStatus;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.RecordingLock;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockDocument;

import java.time.Period;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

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
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.model.RecordingModel, written from its callers:
// the recording fields as properties, filled from and written to a Recording, with dirty tracking. Fields the
// recording entity has no column for (application id, second additional disease, trial and study site data) are kept
// in the model only; the time zone offset (minutes) is that of the start time.
public class RecordingModel implements IRecordingModel
{
    private static final String DIGITALIS = "digitalis";

    private final BooleanProperty revalidateRecordingEnabled = new SimpleBooleanProperty();
    private final BooleanProperty editRecordingEnabled = new SimpleBooleanProperty();
    private final StringProperty recordingUUID = new SimpleStringProperty();
    private final StringProperty externalRecordingId = new SimpleStringProperty();
    private final StringProperty acquiringTechnician = new SimpleStringProperty();
    private final StringProperty acquiringInstitute = new SimpleStringProperty();
    private final StringProperty acquiringDepartment = new SimpleStringProperty();
    private final StringProperty relatedDepartment = new SimpleStringProperty();
    private final StringProperty relatedInstitute = new SimpleStringProperty();
    private final ObjectProperty<Period> age = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> height = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> weight = new SimpleObjectProperty<>();
    private final ObjectProperty<EPacemaker> pacemaker = new SimpleObjectProperty<>(EPacemaker.Unknown);
    private final StringProperty deviceId = new SimpleStringProperty();
    private final StringProperty deviceModel = new SimpleStringProperty();
    private final StringProperty deviceVersion = new SimpleStringProperty();
    private final StringProperty applicationId = new SimpleStringProperty();
    private final StringProperty indication = new SimpleStringProperty();
    private final ObjectProperty<Long> jobId = new SimpleObjectProperty<>();
    private final StringProperty room = new SimpleStringProperty();
    private final StringProperty recordingComment = new SimpleStringProperty();
    private final ObjectProperty<ZonedDateTime> recordingEndTime = new SimpleObjectProperty<>();
    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();
    private final IntegerProperty timeZoneOffset = new SimpleIntegerProperty();
    private final StringProperty serialNr = new SimpleStringProperty();
    private final ObjectProperty<RecordingLock> recordingLock = new SimpleObjectProperty<>();
    private final BooleanProperty readState = new SimpleBooleanProperty();
    private final ObjectProperty<EInterpretationCategory> interpretationCategory = new SimpleObjectProperty<>();
    private final ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithm = new SimpleObjectProperty<>(EInterpretationAlgorithm.Normal);
    private final ObjectProperty<ERecordingType> recordingType = new SimpleObjectProperty<>();
    private final StringProperty orderId = new SimpleStringProperty();
    private final StringProperty orderProtocol = new SimpleStringProperty();
    private final ObjectProperty<ECardioVascularDisease> cardioVascularDisease = new SimpleObjectProperty<>();
    private final ObjectProperty<EAdditionalDisease> additionalDisease1 = new SimpleObjectProperty<>();
    private final ObjectProperty<EAdditionalDisease> additionalDisease2 = new SimpleObjectProperty<>();
    private final ObjectProperty<EConsciousness> consciousness = new SimpleObjectProperty<>();
    private final ObjectProperty<ESmokingStatus> smokingStatus = new SimpleObjectProperty<>();
    private final StringProperty genericData1 = new SimpleStringProperty();
    private final StringProperty genericData2 = new SimpleStringProperty();
    private final StringProperty genericData3 = new SimpleStringProperty();
    private final StringProperty trialId = new SimpleStringProperty();
    private final StringProperty trialOID = new SimpleStringProperty();
    private final StringProperty visitCode = new SimpleStringProperty();
    private final StringProperty studySiteId = new SimpleStringProperty();
    private final StringProperty studySiteOID = new SimpleStringProperty();
    private final StringProperty randomizationId = new SimpleStringProperty();
    private final StringProperty studyId = new SimpleStringProperty();
    private final StringProperty studyDescription = new SimpleStringProperty();
    private final StringProperty diagnosis = new SimpleStringProperty();
    private final StringProperty orderingProvider = new SimpleStringProperty();
    private final BooleanProperty emergency = new SimpleBooleanProperty();
    private final ObjectProperty<RecordingFile> semaFile = new SimpleObjectProperty<>();
    private final ObjectProperty<RecordingFile> refFile = new SimpleObjectProperty<>();
    private final BooleanProperty newRecording = new SimpleBooleanProperty();
    private final BooleanProperty readOnly = new SimpleBooleanProperty();
    private final ListProperty<Medication> medications = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ObservableList<RecordingFile> pdfFiles = FXCollections.observableArrayList();
    private final ReadOnlyObjectWrapper<ERecordingSyncState> syncState = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<ERecordingState> recordingState = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyBooleanWrapper digitalis = new ReadOnlyBooleanWrapper();
    private final ObjectBinding<Float> bmi = PatientModel.bmiBinding(height, weight);
    private final BooleanBinding hasNoPdf = Bindings.isEmpty(pdfFiles);
    private final BooleanBinding editable = editRecordingEnabled.and(readOnly.not());
    private final PatientModel.Snapshot snapshot = new PatientModel.Snapshot(
        recordingUUID, externalRecordingId, acquiringTechnician, acquiringInstitute, acquiringDepartment,
        relatedDepartment, relatedInstitute, age, height, weight, pacemaker, deviceId, deviceModel,
        deviceVersion, applicationId, indication, jobId, room, recordingComment, recordingEndTime,
        recordingStartTime, timeZoneOffset, serialNr, interpretationCategory, interpretationAlgorithm,
        recordingType, orderId, orderProtocol, cardioVascularDisease, additionalDisease1, additionalDisease2,
        consciousness, smokingStatus, genericData1, genericData2, genericData3, trialId, trialOID, visitCode,
        studySiteId, studySiteOID, randomizationId, studyId, studyDescription, diagnosis, orderingProvider,
        emergency, medications);

    public RecordingModel()
    {
        digitalis.bind(Bindings.createBooleanBinding(() -> medications.stream()
            .anyMatch(m -> m != null && m.getMedicine() != null && m.getMedicine().toLowerCase().contains(DIGITALIS)), medications));
    }

    @Override
    public BooleanProperty revalidateRecordingEnabledProperty()
    {
        return revalidateRecordingEnabled;
    }

    @Override
    public BooleanProperty editRecordingEnabledProperty()
    {
        return editRecordingEnabled;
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
        return height;
    }

    @Override
    public ObjectProperty<Integer> recordingWeightProperty()
    {
        return weight;
    }

    @Override
    public ObjectProperty<EPacemaker> recordingPacemakerProperty()
    {
        return pacemaker;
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
    public StringProperty applicationIdProperty()
    {
        return applicationId;
    }

    @Override
    public StringProperty indicationProperty()
    {
        return indication;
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
    public IntegerProperty timeZoneOffsetProperty()
    {
        return timeZoneOffset;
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
    public ObjectProperty<EInterpretationCategory> interpretationCategoryProperty()
    {
        return interpretationCategory;
    }

    @Override
    public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty()
    {
        return interpretationAlgorithm;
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
    public StringProperty studySiteOIDProperty()
    {
        return studySiteOID;
    }

    @Override
    public StringProperty randomizationIdProperty()
    {
        return randomizationId;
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
    public BooleanProperty emergencyProperty()
    {
        return emergency;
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
    public ObjectBinding<Float> recordingBMIBinding()
    {
        return bmi;
    }

    @Override
    public ObservableList<RecordingFile> getPdfFiles()
    {
        return pdfFiles;
    }

    @Override
    public BooleanExpression hasNoPdfBinding()
    {
        return hasNoPdf;
    }

    @Override
    public BooleanExpression editableBinding()
    {
        return editable;
    }

    @Override
    public void fillModelWithRecordingData(Recording recording)
    {
        recordingUUID.set(recording.getId());
        externalRecordingId.set(recording.getExternalRecordingId());
        final ResponsiblePerson technician = recording.getAcquiringTechnician();
        acquiringTechnician.set(technician == null ? null : technician.getName());
        acquiringInstitute.set(technician == null ? null : technician.getInstitute());
        acquiringDepartment.set(technician == null ? null : technician.getDepartment());
        relatedDepartment.set(recording.getRelatedDepartment());
        relatedInstitute.set(recording.getRelatedInstitute());
        height.set(recording.getHeight());
        weight.set(recording.getWeight());
        pacemaker.set(recording.getPacemaker());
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
        final Patient patient = recording.getVisit() == null ? null : recording.getVisit().getPatient();
        age.set(AgeCalculator.calculateAge(patient == null ? null : patient.getBirthdate(), recording.getStartTime()));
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
        if (recording.getRecordingFiles() != null)
        {
            for (RecordingFile file : recording.getRecordingFiles())
            {
                if (file.getFiletype() == EFileFormat.SEMA3)
                {
                    semaFile.set(file);
                }
                else if (file.getFiletype() == EFileFormat.REF)
                {
                    refFile.set(file);
                }
                else if (file.getFiletype() == EFileFormat.PDF)
                {
                    pdfFiles.add(file);
                }
            }
        }
        newRecording.set(false);
        snapshot.take();
    }

    @Override
    public Recording fillRecordingDataWithModel(Recording recording)
    {
        recording.setId(recordingUUID.get());
        recording.setExternalRecordingId(externalRecordingId.get());
        recording.setAcquiringTechnician(VisitModel.person(acquiringTechnician.get(), acquiringDepartment.get(), acquiringInstitute.get()));
        recording.setRelatedDepartment(relatedDepartment.get());
        recording.setRelatedInstitute(relatedInstitute.get());
        recording.setHeight(height.get());
        recording.setWeight(weight.get());
        recording.setPacemaker(pacemaker.get());
        recording.setDeviceId(deviceId.get());
        recording.setDeviceModel(deviceModel.get());
        recording.setDeviceVersion(deviceVersion.get());
        if (indication.get() != null || recording.getIndicationDocument() != null)
        {
            final TextBlockDocument document = recording.getIndicationDocument() == null ? new TextBlockDocument()
                : recording.getIndicationDocument();
            document.setText(indication.get());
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
        if (syncState.get() != null)
        {
            recording.setSynced(syncState.get());
        }
        if (recordingState.get() != null)
        {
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
    public void reset()
    {
        snapshot.clear();
        pacemaker.set(EPacemaker.Unknown);
        interpretationAlgorithm.set(EInterpretationAlgorithm.Normal);
        recordingLock.set(null);
        readState.set(false);
        syncState.set(null);
        recordingState.set(null);
        semaFile.set(null);
        refFile.set(null);
        pdfFiles.clear();
        newRecording.set(false);
        readOnly.set(false);
        snapshot.take();
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return snapshot.dirtyProperty();
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        return snapshot.isDirty(property);
    }

    @Override
    public boolean isDirty()
    {
        return snapshot.dirtyProperty().get();
    }

    @Override
    public void revertChanges()
    {
        snapshot.revert();
    }
}
