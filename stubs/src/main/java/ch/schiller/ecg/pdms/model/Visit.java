package ch.schiller.ecg.pdms.model;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import javax.persistence.CascadeType;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.Visit, written from its callers.
@Entity
@Table(name = "VISIT")
public class Visit implements Serializable
{
    @Id
    private String id;

    private String visitId;

    @Convert(converter = Recording.ZonedDateTimeConverter.class)
    private ZonedDateTime startTime;

    private String location;

    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private ResponsiblePerson attendingPhysician;

    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private ResponsiblePerson referringPhysician;

    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private ResponsiblePerson consultingPhysician;

    private Integer dataSourceFlag;

    @ManyToOne
    @JoinColumn(name = "PATIENT_ID")
    private Patient patient;

    @OneToMany(mappedBy = "visit", cascade = CascadeType.REMOVE)
    private List<Recording> recordings = new ArrayList<>();

    public String getId()
    {
        return id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public String getVisitId()
    {
        return visitId;
    }

    public void setVisitId(final String visitId)
    {
        this.visitId = visitId;
    }

    public ZonedDateTime getStartTime()
    {
        return startTime;
    }

    public void setStartTime(final ZonedDateTime startTime)
    {
        this.startTime = startTime;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(final String location)
    {
        this.location = location;
    }

    public ResponsiblePerson getAttendingPhysician()
    {
        return attendingPhysician;
    }

    public void setAttendingPhysician(final ResponsiblePerson attendingPhysician)
    {
        this.attendingPhysician = attendingPhysician;
    }

    public ResponsiblePerson getReferringPhysician()
    {
        return referringPhysician;
    }

    public void setReferringPhysician(final ResponsiblePerson referringPhysician)
    {
        this.referringPhysician = referringPhysician;
    }

    public ResponsiblePerson getConsultingPhysician()
    {
        return consultingPhysician;
    }

    public void setConsultingPhysician(final ResponsiblePerson consultingPhysician)
    {
        this.consultingPhysician = consultingPhysician;
    }

    public Integer getDataSourceFlag()
    {
        return dataSourceFlag;
    }

    public void setDataSourceFlag(final Integer dataSourceFlag)
    {
        this.dataSourceFlag = dataSourceFlag;
    }

    public Patient getPatient()
    {
        return patient;
    }

    public void setPatient(final Patient patient)
    {
        this.patient = patient;
    }

    public List<Recording> getRecordings()
    {
        return recordings;
    }

    public void setRecordings(final List<Recording> recordings)
    {
        this.recordings = recordings;
    }

    @PrePersist
    void assignId()
    {
        if (id == null)
        {
            id = UUID.randomUUID().toString();
        }
    }

    public void addRecording(final Recording recording)
    {
        if (!recordings.contains(recording))
        {
            recordings.add(recording);
        }
        recording.setVisit(this);
    }

    public void removeRecording(final Recording recording)
    {
        recordings.remove(recording);
    }

    public Recording getRecordingByUUID(final String recordingUUID)
    {
        return recordings.stream().filter(r -> Objects.equals(r.getId(), recordingUUID)).findFirst().orElse(null);
    }

    // A copy of the visit data without patient and recordings.
    public Visit copy()
    {
        final Visit copy = new Visit();
        copy.id = id;
        copy.visitId = visitId;
        copy.startTime = startTime;
        copy.location = location;
        copy.attendingPhysician = attendingPhysician == null ? null : attendingPhysician.copy();
        copy.referringPhysician = referringPhysician == null ? null : referringPhysician.copy();
        copy.consultingPhysician = consultingPhysician == null ? null : consultingPhysician.copy();
        copy.dataSourceFlag = dataSourceFlag;
        return copy;
    }

    Visit copyWithRecordings()
    {
        final Visit copy = copy();
        for (final Recording recording : recordings)
        {
            copy.addRecording(recording.copyShallow());
        }
        return copy;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        return obj instanceof Visit && id != null && id.equals(((Visit) obj).id);
    }

    @Override
    public int hashCode()
    {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    @Override
    public String toString()
    {
        return visitId == null ? "" : visitId;
    }
}
