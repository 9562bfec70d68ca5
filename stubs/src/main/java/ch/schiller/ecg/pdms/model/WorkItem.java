package ch.schiller.ecg.pdms.model;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.UUID;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.WorkItem, written from its callers.
@Entity
@Table(name = "WORK_ITEM")
public class WorkItem implements Serializable
{
    @Id
    private String id;

    private Long jobId;

    @Enumerated(EnumType.STRING)
    private ERecordingType recordingType;

    @Enumerated(EnumType.STRING)
    // a new work item waits to be recorded: the worklist manager edits it and the recorders start it in this state
    private EWorkItemState state = EWorkItemState.ToRecord;

    @Enumerated(EnumType.STRING)
    private EWorkItemPriority priority;

    @Enumerated(EnumType.STRING)
    private ECommInterface commInterface;

    @Convert(converter = Recording.ZonedDateTimeConverter.class)
    // a new work item is ordered for now; the worklist manager shows and edits it from there
    private ZonedDateTime startTime = ZonedDateTime.now();

    private String orderId;

    private String orderProtocol;

    private String orderingProvider;

    private String studyId;

    private String studyDescription;

    private String deviceId;

    private String acquiringDeviceId;

    private String medicine;

    private String diagnosis;

    private String indication;

    private String remark;

    private String genericData1;

    private String genericData2;

    private String genericData3;

    @ManyToOne
    @JoinColumn(name = "VISIT_ID")
    private Visit visit;

    public String getId()
    {
        return id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public Long getJobId()
    {
        return jobId;
    }

    public void setJobId(final Long jobId)
    {
        this.jobId = jobId;
    }

    public ERecordingType getRecordingType()
    {
        return recordingType;
    }

    public void setRecordingType(final ERecordingType recordingType)
    {
        this.recordingType = recordingType;
    }

    public EWorkItemState getState()
    {
        return state;
    }

    public void setState(final EWorkItemState state)
    {
        this.state = state;
    }

    public EWorkItemPriority getPriority()
    {
        return priority;
    }

    public void setPriority(final EWorkItemPriority priority)
    {
        this.priority = priority;
    }

    public ECommInterface getCommInterface()
    {
        return commInterface;
    }

    public void setCommInterface(final ECommInterface commInterface)
    {
        this.commInterface = commInterface;
    }

    public ZonedDateTime getStartTime()
    {
        return startTime;
    }

    public void setStartTime(final ZonedDateTime startTime)
    {
        this.startTime = startTime;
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

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(final String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getAcquiringDeviceId()
    {
        return acquiringDeviceId;
    }

    public void setAcquiringDeviceId(final String acquiringDeviceId)
    {
        this.acquiringDeviceId = acquiringDeviceId;
    }

    public String getMedicine()
    {
        return medicine;
    }

    public void setMedicine(final String medicine)
    {
        this.medicine = medicine;
    }

    public String getDiagnosis()
    {
        return diagnosis;
    }

    public void setDiagnosis(final String diagnosis)
    {
        this.diagnosis = diagnosis;
    }

    public String getIndication()
    {
        return indication;
    }

    public void setIndication(final String indication)
    {
        this.indication = indication;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(final String remark)
    {
        this.remark = remark;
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

    public Visit getVisit()
    {
        return visit;
    }

    public void setVisit(final Visit visit)
    {
        this.visit = visit;
    }

    @PrePersist
    void assignId()
    {
        if (id == null)
        {
            id = UUID.randomUUID().toString();
        }
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        return obj instanceof WorkItem && id != null && id.equals(((WorkItem) obj).id);
    }

    @Override
    public int hashCode()
    {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
