package ch.schiller.ecg.pdms.model;

import java.io.Serializable;
import java.util.UUID;
import java.time.ZonedDateTime;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.RecordingLock, written from its callers.
@Entity
@Table(name = "RECORDING_LOCK")
public class RecordingLock implements Serializable
{
    @Id
    private String dbId;

    @PrePersist
    void assignId()
    {
        if (dbId == null)
        {
            dbId = UUID.randomUUID().toString();
        }
    }

    @Column(name = "LOCK_USER")
    private String user;

    private String deviceId;

    @Convert(converter = Recording.ZonedDateTimeConverter.class)
    private ZonedDateTime lockTime;

    public String getUser()
    {
        return user;
    }

    public void setUser(final String user)
    {
        this.user = user;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(final String deviceId)
    {
        this.deviceId = deviceId;
    }

    public ZonedDateTime getLockTime()
    {
        return lockTime;
    }

    public void setLockTime(final ZonedDateTime lockTime)
    {
        this.lockTime = lockTime;
    }
}
