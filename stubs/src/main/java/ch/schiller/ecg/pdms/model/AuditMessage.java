package ch.schiller.ecg.pdms.model;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.UUID;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Column;
import javax.persistence.PrePersist;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.AuditMessage, written from its callers.
@Entity
@Table(name = "AUDIT_MESSAGE")
public class AuditMessage implements Serializable
{
    @Id
    private String id;

    @Convert(converter = Recording.ZonedDateTimeConverter.class)
    @Column(name = "MESSAGE_TIME")
    private ZonedDateTime timestamp;

    private String eventType;

    private String deviceId;

    private String userName;

    private String patientId;

    private String visitId;

    private String recordingId;

    @Column(length = 4000)
    private String message;

    public String getId()
    {
        return id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public ZonedDateTime getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(final ZonedDateTime timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getEventType()
    {
        return eventType;
    }

    public void setEventType(final String eventType)
    {
        this.eventType = eventType;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(final String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(final String userName)
    {
        this.userName = userName;
    }

    public String getPatientId()
    {
        return patientId;
    }

    public void setPatientId(final String patientId)
    {
        this.patientId = patientId;
    }

    public String getVisitId()
    {
        return visitId;
    }

    public void setVisitId(final String visitId)
    {
        this.visitId = visitId;
    }

    public String getRecordingId()
    {
        return recordingId;
    }

    public void setRecordingId(final String recordingId)
    {
        this.recordingId = recordingId;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(final String message)
    {
        this.message = message;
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
    public String toString()
    {
        return timestamp + " " + eventType + " " + userName + "@" + deviceId + ": " + message;
    }
}
