package ch.schiller.ecg.pdms.model;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.measurement.AbstractMeasurement;
import java.io.Serializable;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import javax.persistence.AttributeConverter;
import javax.persistence.CascadeType;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.PrePersist;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.Recording, written from its callers.
@Entity
@Table(name = "RECORDING")
public class Recording implements Serializable, Cloneable
{
    @Id
    private String id;

    @ManyToOne
    @JoinColumn(name = "VISIT_ID")
    private Visit visit;

    @Enumerated(EnumType.STRING)
    private ERecordingType recordingType;

    @Enumerated(EnumType.STRING)
    private ELeadConfiguration leadConfiguration;

    @Convert(converter = ZonedDateTimeConverter.class)
    private ZonedDateTime startTime;

    @Convert(converter = ZonedDateTimeConverter.class)
    private ZonedDateTime endTime;

    private String deviceId;

    private String deviceModel;

    private String deviceVersion;

    private String deviceSerialNr;

    private String room;

    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private RecordingLock lock;

    private Byte emergency = 0;

    private String externalRecordingId;

    private String internalRecordingId;

    private Long jobId;

    private String orderId;

    private String orderProtocol;

    private String orderingProvider;

    private String studyId;

    private String studyDescription;

    @Enumerated(EnumType.STRING)
    private ERecordingState recordingState;

    @Enumerated(EnumType.STRING)
    private EInterpretationCategory category;

    @Enumerated(EnumType.STRING)
    private EInterpretationAlgorithm interpretationAlgorithm = EInterpretationAlgorithm.Normal;

    private Integer height;

    private Integer weight;

    @Enumerated(EnumType.STRING)
    private EPacemaker pacemaker;

    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private ResponsiblePerson acquiringTechnician;

    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private ResponsiblePerson validatedBy;

    private String relatedDepartment;

    private String relatedInstitute;

    @Enumerated(EnumType.STRING)
    private EConsciousness consciousness;

    @Enumerated(EnumType.STRING)
    private ECardioVascularDisease cardioVascularDisease;

    @Enumerated(EnumType.STRING)
    private EAdditionalDisease additionalDisease;

    @Enumerated(EnumType.STRING)
    private ESmokingStatus smokingStatus;

    private String diagnosis;

    @Column(name = "RECORDING_COMMENT")
    private String comment;

    private String genericData1;

    private String genericData2;

    private String genericData3;

    @Enumerated(EnumType.STRING)
    private ERecordingSyncState synced = ERecordingSyncState.NotSynced;

    private Byte markAsRead = ERecordingReadState.UNREAD.getByte();

    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private TextBlockDocument indicationDocument;

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "RECORDING_ID")
    @OrderBy("creationDateTime")
    private List<Interpretation> interpretations = new ArrayList<>();

    @OneToMany(mappedBy = "recording", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    private Set<RecordingFile> recordingFiles = new LinkedHashSet<>();

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "RECORDING_ID")
    private List<Medication> medications = new ArrayList<>();

    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private AbstractMeasurement measurement;

    public String getId()
    {
        return id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public Visit getVisit()
    {
        return visit;
    }

    public void setVisit(final Visit visit)
    {
        this.visit = visit;
    }

    public ERecordingType getRecordingType()
    {
        return recordingType;
    }

    public void setRecordingType(final ERecordingType recordingType)
    {
        this.recordingType = recordingType;
    }

    public ELeadConfiguration getLeadConfiguration()
    {
        return leadConfiguration;
    }

    public void setLeadConfiguration(final ELeadConfiguration leadConfiguration)
    {
        this.leadConfiguration = leadConfiguration;
    }

    public ZonedDateTime getStartTime()
    {
        return startTime;
    }

    public void setStartTime(final ZonedDateTime startTime)
    {
        this.startTime = startTime;
    }

    public ZonedDateTime getEndTime()
    {
        return endTime;
    }

    public void setEndTime(final ZonedDateTime endTime)
    {
        this.endTime = endTime;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(final String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getDeviceModel()
    {
        return deviceModel;
    }

    public void setDeviceModel(final String deviceModel)
    {
        this.deviceModel = deviceModel;
    }

    public String getDeviceVersion()
    {
        return deviceVersion;
    }

    public void setDeviceVersion(final String deviceVersion)
    {
        this.deviceVersion = deviceVersion;
    }

    public String getDeviceSerialNr()
    {
        return deviceSerialNr;
    }

    public void setDeviceSerialNr(final String deviceSerialNr)
    {
        this.deviceSerialNr = deviceSerialNr;
    }

    public String getRoom()
    {
        return room;
    }

    public void setRoom(final String room)
    {
        this.room = room;
    }

    public RecordingLock getLock()
    {
        return lock;
    }

    public void setLock(final RecordingLock lock)
    {
        this.lock = lock;
    }

    public Byte getEmergency()
    {
        return emergency;
    }

    public void setEmergency(final Byte emergency)
    {
        this.emergency = emergency;
    }

    public String getExternalRecordingId()
    {
        return externalRecordingId;
    }

    public void setExternalRecordingId(final String externalRecordingId)
    {
        this.externalRecordingId = externalRecordingId;
    }

    public String getInternalRecordingId()
    {
        return internalRecordingId;
    }

    public void setInternalRecordingId(final String internalRecordingId)
    {
        this.internalRecordingId = internalRecordingId;
    }

    public Long getJobId()
    {
        return jobId;
    }

    public void setJobId(final Long jobId)
    {
        this.jobId = jobId;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public void setOrderId(final String orderId)
    {
        this.orderId = orderId;
    }

    public String getOrderProtocol()
    {
        return orderProtocol;
    }

    public void setOrderProtocol(final String orderProtocol)
    {
        this.orderProtocol = orderProtocol;
    }

    public String getOrderingProvider()
    {
        return orderingProvider;
    }

    public void setOrderingProvider(final String orderingProvider)
    {
        this.orderingProvider = orderingProvider;
    }

    public String getStudyId()
    {
        return studyId;
    }

    public void setStudyId(final String studyId)
    {
        this.studyId = studyId;
    }

    public String getStudyDescription()
    {
        return studyDescription;
    }

    public void setStudyDescription(final String studyDescription)
    {
        this.studyDescription = studyDescription;
    }

    public ERecordingState getRecordingState()
    {
        return recordingState;
    }

    public void setRecordingState(final ERecordingState recordingState)
    {
        this.recordingState = recordingState;
    }

    public EInterpretationCategory getCategory()
    {
        return category;
    }

    public void setCategory(final EInterpretationCategory category)
    {
        this.category = category;
    }

    public EInterpretationAlgorithm getInterpretationAlgorithm()
    {
        return interpretationAlgorithm;
    }

    public void setInterpretationAlgorithm(final EInterpretationAlgorithm interpretationAlgorithm)
    {
        this.interpretationAlgorithm = interpretationAlgorithm;
    }

    public Integer getHeight()
    {
        return height;
    }

    public void setHeight(final Integer height)
    {
        this.height = height;
    }

    public Integer getWeight()
    {
        return weight;
    }

    public void setWeight(final Integer weight)
    {
        this.weight = weight;
    }

    public EPacemaker getPacemaker()
    {
        return pacemaker;
    }

    public void setPacemaker(final EPacemaker pacemaker)
    {
        this.pacemaker = pacemaker;
    }

    public ResponsiblePerson getAcquiringTechnician()
    {
        return acquiringTechnician;
    }

    public void setAcquiringTechnician(final ResponsiblePerson acquiringTechnician)
    {
        this.acquiringTechnician = acquiringTechnician;
    }

    public ResponsiblePerson getValidatedBy()
    {
        return validatedBy;
    }

    public void setValidatedBy(final ResponsiblePerson validatedBy)
    {
        this.validatedBy = validatedBy;
    }

    public String getRelatedDepartment()
    {
        return relatedDepartment;
    }

    public void setRelatedDepartment(final String relatedDepartment)
    {
        this.relatedDepartment = relatedDepartment;
    }

    public String getRelatedInstitute()
    {
        return relatedInstitute;
    }

    public void setRelatedInstitute(final String relatedInstitute)
    {
        this.relatedInstitute = relatedInstitute;
    }

    public EConsciousness getConsciousness()
    {
        return consciousness;
    }

    public void setConsciousness(final EConsciousness consciousness)
    {
        this.consciousness = consciousness;
    }

    public ECardioVascularDisease getCardioVascularDisease()
    {
        return cardioVascularDisease;
    }

    public void setCardioVascularDisease(final ECardioVascularDisease cardioVascularDisease)
    {
        this.cardioVascularDisease = cardioVascularDisease;
    }

    public EAdditionalDisease getAdditionalDisease()
    {
        return additionalDisease;
    }

    public void setAdditionalDisease(final EAdditionalDisease additionalDisease)
    {
        this.additionalDisease = additionalDisease;
    }

    public ESmokingStatus getSmokingStatus()
    {
        return smokingStatus;
    }

    public void setSmokingStatus(final ESmokingStatus smokingStatus)
    {
        this.smokingStatus = smokingStatus;
    }

    public String getDiagnosis()
    {
        return diagnosis;
    }

    public void setDiagnosis(final String diagnosis)
    {
        this.diagnosis = diagnosis;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(final String comment)
    {
        this.comment = comment;
    }

    public String getGenericData1()
    {
        return genericData1;
    }

    public void setGenericData1(final String genericData1)
    {
        this.genericData1 = genericData1;
    }

    public String getGenericData2()
    {
        return genericData2;
    }

    public void setGenericData2(final String genericData2)
    {
        this.genericData2 = genericData2;
    }

    public String getGenericData3()
    {
        return genericData3;
    }

    public void setGenericData3(final String genericData3)
    {
        this.genericData3 = genericData3;
    }

    public ERecordingSyncState getSynced()
    {
        return synced;
    }

    public void setSynced(final ERecordingSyncState synced)
    {
        this.synced = synced;
    }

    public Byte getMarkAsRead()
    {
        return markAsRead;
    }

    public void setMarkAsRead(final Byte markAsRead)
    {
        this.markAsRead = markAsRead;
    }

    public TextBlockDocument getIndicationDocument()
    {
        return indicationDocument;
    }

    public void setIndicationDocument(final TextBlockDocument indicationDocument)
    {
        this.indicationDocument = indicationDocument;
    }

    public List<Interpretation> getInterpretations()
    {
        return interpretations;
    }

    public void setInterpretations(final List<Interpretation> interpretations)
    {
        this.interpretations = interpretations;
    }

    public Set<RecordingFile> getRecordingFiles()
    {
        return recordingFiles;
    }

    public void setRecordingFiles(final Collection<RecordingFile> recordingFiles)
    {
        this.recordingFiles = new LinkedHashSet<>(recordingFiles);
    }

    public List<Medication> getMedications()
    {
        return medications;
    }

    public void setMedications(final List<Medication> medications)
    {
        this.medications = medications;
    }

    public AbstractMeasurement getMeasurement()
    {
        return measurement;
    }

    public void setMeasurement(final AbstractMeasurement measurement)
    {
        this.measurement = measurement;
    }

    @PrePersist
    void assignId()
    {
        if (id == null)
        {
            id = UUID.randomUUID().toString();
        }
    }

    public Interpretation getLatestInterpretation()
    {
        return interpretations.isEmpty() ? null : interpretations.get(interpretations.size() - 1);
    }

    public void addInterpretation(final Interpretation interpretation)
    {
        interpretations.add(interpretation);
    }

    public void addRecordingFile(final RecordingFile recordingFile)
    {
        recordingFiles.add(recordingFile);
        recordingFile.setRecording(this);
    }

    public List<RecordingFile> getRecordingFilesByFileFormat(final EFileFormat fileFormat)
    {
        return recordingFiles.stream().filter(f -> f.getFiletype() == fileFormat).collect(Collectors.toList());
    }

    // The one file of that format, or null when there is none.
    public RecordingFile getSingleRecordingFileByFileFormat(final EFileFormat fileFormat)
    {
        final List<RecordingFile> files = getRecordingFilesByFileFormat(fileFormat);
        return files.isEmpty() ? null : files.get(0);
    }

    // A copy of the recording and its dependent data (files, interpretations, medications); the
    // visit reference is kept.
    @Override
    public Recording clone()
    {
        final Recording copy = copyShallow();
        copy.visit = visit;
        return copy;
    }

    Recording copyShallow()
    {
        final Recording c = new Recording();
        c.id = id;
        c.recordingType = recordingType;
        c.leadConfiguration = leadConfiguration;
        c.startTime = startTime;
        c.endTime = endTime;
        c.deviceId = deviceId;
        c.deviceModel = deviceModel;
        c.deviceVersion = deviceVersion;
        c.deviceSerialNr = deviceSerialNr;
        c.room = room;
        c.lock = lock;
        c.emergency = emergency;
        c.externalRecordingId = externalRecordingId;
        c.internalRecordingId = internalRecordingId;
        c.jobId = jobId;
        c.orderId = orderId;
        c.orderProtocol = orderProtocol;
        c.orderingProvider = orderingProvider;
        c.studyId = studyId;
        c.studyDescription = studyDescription;
        c.recordingState = recordingState;
        c.category = category;
        c.interpretationAlgorithm = interpretationAlgorithm;
        c.height = height;
        c.weight = weight;
        c.pacemaker = pacemaker;
        c.acquiringTechnician = acquiringTechnician == null ? null : acquiringTechnician.copy();
        c.validatedBy = validatedBy == null ? null : validatedBy.copy();
        c.relatedDepartment = relatedDepartment;
        c.relatedInstitute = relatedInstitute;
        c.consciousness = consciousness;
        c.cardioVascularDisease = cardioVascularDisease;
        c.additionalDisease = additionalDisease;
        c.smokingStatus = smokingStatus;
        c.diagnosis = diagnosis;
        c.comment = comment;
        c.genericData1 = genericData1;
        c.genericData2 = genericData2;
        c.genericData3 = genericData3;
        c.synced = synced;
        c.markAsRead = markAsRead;
        c.indicationDocument = indicationDocument == null ? null : indicationDocument.copy();
        c.measurement = measurement;
        for (final Interpretation interpretation : interpretations)
        {
            c.interpretations.add(interpretation.copy());
        }
        for (final RecordingFile file : recordingFiles)
        {
            final RecordingFile fileCopy = new RecordingFile(file.getFilename(), file.getFiletype(), file.getDescription());
            fileCopy.setId(file.getId());
            fileCopy.setFileSize(file.getFileSize());
            fileCopy.setChecksum(file.getChecksum());
            c.addRecordingFile(fileCopy);
        }
        for (final Medication medication : medications)
        {
            final Medication medicationCopy = medication.copy();
            medicationCopy.setId(medication.getId());
            c.medications.add(medicationCopy);
        }
        return c;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        return obj instanceof Recording && id != null && id.equals(((Recording) obj).id);
    }

    @Override
    public int hashCode()
    {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * Stores ZonedDateTime values of the model as SQL timestamps; read back in the system zone.
     */
    @Converter
    public static class ZonedDateTimeConverter implements AttributeConverter<ZonedDateTime, Timestamp>
    {
        @Override
        public Timestamp convertToDatabaseColumn(final ZonedDateTime value)
        {
            return value == null ? null : Timestamp.from(value.toInstant());
        }

        @Override
        public ZonedDateTime convertToEntityAttribute(final Timestamp value)
        {
            return value == null ? null : value.toInstant().atZone(ZoneId.systemDefault());
        }
    }
}
