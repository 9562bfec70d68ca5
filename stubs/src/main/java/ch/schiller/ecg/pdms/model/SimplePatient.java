package ch.schiller.ecg.pdms.model;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.SimplePatient, written from its callers.
public class SimplePatient
{
    private String id;

    private String patientId;

    private String lastname;

    private String firstname;

    private String middlename;

    private LocalDate birthdate;

    private EGender gender;

    private String alternatePatientId;

    private String socialSecurityNumber;

    private String accountNumber;

    private EEthnicity ethnicity;

    private EPacemaker pacemaker;

    private Integer height;

    private Integer weight;

    private List<SimpleVisit> visits = new ArrayList<>();

    public String getId()
    {
        return id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public String getPatientId()
    {
        return patientId;
    }

    public void setPatientId(final String patientId)
    {
        this.patientId = patientId;
    }

    public String getLastname()
    {
        return lastname;
    }

    public void setLastname(final String lastname)
    {
        this.lastname = lastname;
    }

    public String getFirstname()
    {
        return firstname;
    }

    public void setFirstname(final String firstname)
    {
        this.firstname = firstname;
    }

    public String getMiddlename()
    {
        return middlename;
    }

    public void setMiddlename(final String middlename)
    {
        this.middlename = middlename;
    }

    public LocalDate getBirthdate()
    {
        return birthdate;
    }

    public void setBirthdate(final LocalDate birthdate)
    {
        this.birthdate = birthdate;
    }

    public EGender getGender()
    {
        return gender;
    }

    public void setGender(final EGender gender)
    {
        this.gender = gender;
    }

    public List<SimpleVisit> getVisits()
    {
        return visits;
    }

    public void setVisits(final List<SimpleVisit> visits)
    {
        this.visits = visits;
    }

    public String getAlternatePatientId()
    {
        return alternatePatientId;
    }

    public void setAlternatePatientId(final String alternatePatientId)
    {
        this.alternatePatientId = alternatePatientId;
    }

    public String getSocialSecurityNumber()
    {
        return socialSecurityNumber;
    }

    public void setSocialSecurityNumber(final String socialSecurityNumber)
    {
        this.socialSecurityNumber = socialSecurityNumber;
    }

    public String getAccountNumber()
    {
        return accountNumber;
    }

    public void setAccountNumber(final String accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    public EEthnicity getEthnicity()
    {
        return ethnicity;
    }

    public void setEthnicity(final EEthnicity ethnicity)
    {
        this.ethnicity = ethnicity;
    }

    public EPacemaker getPacemaker()
    {
        return pacemaker;
    }

    public void setPacemaker(final EPacemaker pacemaker)
    {
        this.pacemaker = pacemaker;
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

    public SimplePatient()
    {
    }

    public SimplePatient(final Patient patient)
    {
        id = patient.getId();
        patientId = patient.getPatientId();
        lastname = patient.getLastname();
        firstname = patient.getFirstname();
        middlename = patient.getMiddlename();
        birthdate = patient.getBirthdate();
        gender = patient.getGender();
        alternatePatientId = patient.getAlternatePatientId();
        socialSecurityNumber = patient.getSocialSecurityNumber();
        accountNumber = patient.getAccountNumber();
        ethnicity = patient.getEthnicity();
        pacemaker = patient.getPacemaker();
        height = patient.getHeight();
        weight = patient.getWeight();
    }

    public void addVisit(final SimpleVisit visit)
    {
        if (!visits.contains(visit))
        {
            visits.add(visit);
        }
        visit.setPatient(this);
    }

    // Copies the values held here into the given patient and returns it.
    public Patient fillPatientWithData(final Patient patient)
    {
        patient.setId(id);
        patient.setPatientId(patientId);
        patient.setLastname(lastname);
        patient.setFirstname(firstname);
        patient.setMiddlename(middlename);
        patient.setBirthdate(birthdate);
        patient.setAlternatePatientId(alternatePatientId);
        patient.setSocialSecurityNumber(socialSecurityNumber);
        patient.setAccountNumber(accountNumber);
        patient.setHeight(height);
        patient.setWeight(weight);
        if (gender != null)
        {
            patient.setGender(gender);
        }
        if (ethnicity != null)
        {
            patient.setEthnicity(ethnicity);
        }
        if (pacemaker != null)
        {
            patient.setPacemaker(pacemaker);
        }
        return patient;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        return obj instanceof SimplePatient && id != null && id.equals(((SimplePatient) obj).id);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(id);
    }
}
