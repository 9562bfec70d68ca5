package ch.schiller.ecg.pdms.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.Patient, written from its callers.
@Entity
@Table(name = "PATIENT")
public class Patient implements Serializable, Cloneable
{
    @Id
    private String id;

    private String patientId;

    private String alternatePatientId;

    private String accountNumber;

    private String socialSecurityNumber;

    private String lastname;

    private String firstname;

    private String middlename;

    private String title;

    private String prefixname;

    private String suffixname;

    private String maidenname;

    private String salutation;

    private String initials;

    private String phoneNumber;

    private String email;

    private LocalDate birthdate;

    @Enumerated(EnumType.STRING)
    private EGender gender = EGender.Undefined;

    @Enumerated(EnumType.STRING)
    private EEthnicity ethnicity = EEthnicity.Undefined;

    private Integer height;

    private Integer weight;

    @Enumerated(EnumType.STRING)
    private EPacemaker pacemaker = EPacemaker.Unknown;

    private Integer dataSourceFlag;

    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private Address address;

    @OneToMany(mappedBy = "patient", cascade = CascadeType.REMOVE)
    private List<Visit> visits = new ArrayList<>();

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

    public String getAlternatePatientId()
    {
        return alternatePatientId;
    }

    public void setAlternatePatientId(final String alternatePatientId)
    {
        this.alternatePatientId = alternatePatientId;
    }

    public String getAccountNumber()
    {
        return accountNumber;
    }

    public void setAccountNumber(final String accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    public String getSocialSecurityNumber()
    {
        return socialSecurityNumber;
    }

    public void setSocialSecurityNumber(final String socialSecurityNumber)
    {
        this.socialSecurityNumber = socialSecurityNumber;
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

    public String getTitle()
    {
        return title;
    }

    public void setTitle(final String title)
    {
        this.title = title;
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

    public EEthnicity getEthnicity()
    {
        return ethnicity;
    }

    public void setEthnicity(final EEthnicity ethnicity)
    {
        this.ethnicity = ethnicity;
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

    public Integer getDataSourceFlag()
    {
        return dataSourceFlag;
    }

    public void setDataSourceFlag(final Integer dataSourceFlag)
    {
        this.dataSourceFlag = dataSourceFlag;
    }

    public Address getAddress()
    {
        return address;
    }

    public void setAddress(final Address address)
    {
        this.address = address;
    }

    public List<Visit> getVisits()
    {
        return visits;
    }

    public void setVisits(final List<Visit> visits)
    {
        this.visits = visits;
    }

    public String getPrefixname()
    {
        return prefixname;
    }

    public void setPrefixname(final String prefixname)
    {
        this.prefixname = prefixname;
    }

    public String getSuffixname()
    {
        return suffixname;
    }

    public void setSuffixname(final String suffixname)
    {
        this.suffixname = suffixname;
    }

    public String getMaidenname()
    {
        return maidenname;
    }

    public void setMaidenname(final String maidenname)
    {
        this.maidenname = maidenname;
    }

    public String getSalutation()
    {
        return salutation;
    }

    public void setSalutation(final String salutation)
    {
        this.salutation = salutation;
    }

    public String getInitials()
    {
        return initials;
    }

    public void setInitials(final String initials)
    {
        this.initials = initials;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(final String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(final String email)
    {
        this.email = email;
    }

    @PrePersist
    void assignId()
    {
        if (id == null)
        {
            id = UUID.randomUUID().toString();
        }
    }

    public void addVisit(final Visit visit)
    {
        if (!visits.contains(visit))
        {
            visits.add(visit);
        }
        visit.setPatient(this);
    }

    public void removeVisit(final Visit visit)
    {
        visits.remove(visit);
    }

    public Visit getVisitByUUID(final String visitUUID)
    {
        return visits.stream().filter(v -> Objects.equals(v.getId(), visitUUID)).findFirst().orElse(null);
    }

    public Recording getRecordingByUUID(final String recordingUUID)
    {
        for (final Visit visit : visits)
        {
            final Recording recording = visit.getRecordingByUUID(recordingUUID);
            if (recording != null)
            {
                return recording;
            }
        }
        return null;
    }

    // Same person data, visits left aside.
    public boolean equalsShallow(final Patient other)
    {
        return other != null && Objects.equals(id, other.id) && Objects.equals(patientId, other.patientId)
            && Objects.equals(alternatePatientId, other.alternatePatientId) && Objects.equals(accountNumber, other.accountNumber)
            && Objects.equals(socialSecurityNumber, other.socialSecurityNumber) && Objects.equals(lastname, other.lastname)
            && Objects.equals(firstname, other.firstname) && Objects.equals(middlename, other.middlename)
            && Objects.equals(title, other.title) && Objects.equals(prefixname, other.prefixname)
            && Objects.equals(suffixname, other.suffixname) && Objects.equals(maidenname, other.maidenname)
            && Objects.equals(salutation, other.salutation) && Objects.equals(initials, other.initials)
            && Objects.equals(phoneNumber, other.phoneNumber) && Objects.equals(email, other.email) && Objects.equals(birthdate, other.birthdate) && gender == other.gender
            && ethnicity == other.ethnicity && Objects.equals(height, other.height) && Objects.equals(weight, other.weight)
            && pacemaker == other.pacemaker;
    }

    // A copy of the person data and of its visits (each visit copied with its recordings).
    @Override
    public Patient clone()
    {
        final Patient copy = copyShallow();
        for (final Visit visit : visits)
        {
            copy.addVisit(visit.copyWithRecordings());
        }
        return copy;
    }

    /** A copy of the person data, without visits. */
    public Patient copyShallow()
    {
        final Patient copy = new Patient();
        copy.id = id;
        copy.patientId = patientId;
        copy.alternatePatientId = alternatePatientId;
        copy.accountNumber = accountNumber;
        copy.socialSecurityNumber = socialSecurityNumber;
        copy.lastname = lastname;
        copy.firstname = firstname;
        copy.middlename = middlename;
        copy.title = title;
        copy.prefixname = prefixname;
        copy.suffixname = suffixname;
        copy.maidenname = maidenname;
        copy.salutation = salutation;
        copy.initials = initials;
        copy.phoneNumber = phoneNumber;
        copy.email = email;
        copy.birthdate = birthdate;
        copy.gender = gender;
        copy.ethnicity = ethnicity;
        copy.height = height;
        copy.weight = weight;
        copy.pacemaker = pacemaker;
        copy.dataSourceFlag = dataSourceFlag;
        if (address != null)
        {
            final Address a = new Address();
            a.setStreet(address.getStreet());
            a.setZip(address.getZip());
            a.setCity(address.getCity());
            a.setState(address.getState());
            a.setCountry(address.getCountry());
            a.setPhone(address.getPhone());
            a.setEmail(address.getEmail());
            copy.address = a;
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
        return obj instanceof Patient && id != null && id.equals(((Patient) obj).id);
    }

    @Override
    public int hashCode()
    {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
