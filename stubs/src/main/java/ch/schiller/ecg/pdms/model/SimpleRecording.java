package ch.schiller.ecg.pdms.model;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.measurement.MeasurementRescue;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Objects;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.SimpleRecording, written from its callers.
public class SimpleRecording
{
    private String id;

    private SimpleVisit visit;

    private ERecordingType recordingType;

    private ELeadConfiguration leadConfiguration;

    private ZonedDateTime startTime;

    private ZonedDateTime endTime;

    private String deviceId;

    private String deviceModel;

    private String deviceVersion;

    private String deviceSerialNr;

    private String room;

    private RecordingLock lock;

    private Byte emergency;

    private String externalRecordingId;

    private String internalRecordingId;

    private Long jobId;

    private String orderId;

    private String orderProtocol;

    private String orderingProvider;

    private String studyId;

    private String studyDescription;

    private ERecordingState recordingState;

    private EInterpretationCategory category;

    private Integer height;

    private Integer weight;

    private Integer age;

    private ResponsiblePerson acquiringTechnician;

    private ResponsiblePerson validatedBy;

    private String relatedDepartment;

    private String relatedInstitute;

    private EConsciousness consciousness;

    private String genericData1;

    private String genericData2;

    private String genericData3;

    private ERecordingSyncState synced;

    private Byte markAsRead;

    private SimpleMeasurement measurement;

    public String getId()
    {
        return id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public SimpleVisit getVisit()
    {
        return visit;
    }

    public void setVisit(final SimpleVisit visit)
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

    public Integer getAge()
    {
        return age;
    }

    public void setAge(final Integer age)
    {
        this.age = age;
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

    public SimpleMeasurement getMeasurement()
    {
        return measurement;
    }

    public void setMeasurement(final SimpleMeasurement measurement)
    {
        this.measurement = measurement;
    }

    public SimpleRecording()
    {
    }

    // A table row for the given recording; the visit and patient are linked by the callers.
    public SimpleRecording(final Recording r)
    {
        id = r.getId();
        recordingType = r.getRecordingType();
        leadConfiguration = r.getLeadConfiguration();
        startTime = r.getStartTime();
        endTime = r.getEndTime();
        deviceId = r.getDeviceId();
        deviceModel = r.getDeviceModel();
        deviceVersion = r.getDeviceVersion();
        deviceSerialNr = r.getDeviceSerialNr();
        room = r.getRoom();
        lock = r.getLock();
        emergency = r.getEmergency();
        externalRecordingId = r.getExternalRecordingId();
        internalRecordingId = r.getInternalRecordingId();
        jobId = r.getJobId();
        orderId = r.getOrderId();
        orderProtocol = r.getOrderProtocol();
        orderingProvider = r.getOrderingProvider();
        studyId = r.getStudyId();
        studyDescription = r.getStudyDescription();
        recordingState = r.getRecordingState();
        category = r.getCategory();
        height = r.getHeight();
        weight = r.getWeight();
        acquiringTechnician = r.getAcquiringTechnician();
        validatedBy = r.getValidatedBy();
        // not rejected: who validated the newest validated interpretation (they are kept oldest first)
        if (validatedBy == null && r.getInterpretations() != null)
        {
            for (final Interpretation interpretation : r.getInterpretations())
            {
                if (interpretation.getValidatedBy() != null)
                {
                    validatedBy = interpretation.getValidatedBy();
                }
            }
        }
        relatedDepartment = r.getRelatedDepartment();
        relatedInstitute = r.getRelatedInstitute();
        consciousness = r.getConsciousness();
        genericData1 = r.getGenericData1();
        genericData2 = r.getGenericData2();
        genericData3 = r.getGenericData3();
        synced = r.getSynced();
        markAsRead = r.getMarkAsRead();
        if (r.getMeasurement() instanceof MeasurementRescue)
        {
            measurement = new SimpleMeasurement((MeasurementRescue) r.getMeasurement());
        }
        if (startTime != null && r.getVisit() != null && r.getVisit().getPatient() != null && r.getVisit().getPatient().getBirthdate() != null)
        {
            age = Period.between(r.getVisit().getPatient().getBirthdate(), startTime.toLocalDate()).getYears();
        }
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        return obj instanceof SimpleRecording && id != null && id.equals(((SimpleRecording) obj).id);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(id);
    }
}
