package ch.schiller.ecg.pdms.model;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.SimpleVisit, written from its callers.
public class SimpleVisit
{
    private String id;

    private String visitId;

    private String location;

    private ZonedDateTime startTime;

    private ResponsiblePerson attendingPhysician;

    private ResponsiblePerson referringPhysician;

    private ResponsiblePerson consultingPhysician;

    private SimplePatient patient;

    private List<SimpleRecording> recordings = new ArrayList<>();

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

    public String getLocation()
    {
        return location;
    }

    public void setLocation(final String location)
    {
        this.location = location;
    }

    public ZonedDateTime getStartTime()
    {
        return startTime;
    }

    public void setStartTime(final ZonedDateTime startTime)
    {
        this.startTime = startTime;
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

    public SimplePatient getPatient()
    {
        return patient;
    }

    public void setPatient(final SimplePatient patient)
    {
        this.patient = patient;
    }

    public List<SimpleRecording> getRecordings()
    {
        return recordings;
    }

    public void setRecordings(final List<SimpleRecording> recordings)
    {
        this.recordings = recordings;
    }

    public SimpleVisit()
    {
    }

    public SimpleVisit(final Visit visit)
    {
        id = visit.getId();
        visitId = visit.getVisitId();
        location = visit.getLocation();
        startTime = visit.getStartTime();
        attendingPhysician = visit.getAttendingPhysician();
        referringPhysician = visit.getReferringPhysician();
        consultingPhysician = visit.getConsultingPhysician();
    }

    public void addRecording(final SimpleRecording recording)
    {
        if (!recordings.contains(recording))
        {
            recordings.add(recording);
        }
        recording.setVisit(this);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        return obj instanceof SimpleVisit && id != null && id.equals(((SimpleVisit) obj).id);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(id);
    }

    @Override
    public String toString()
    {
        return visitId == null ? "" : visitId;
    }
}
