package ch.schiller.recording.semaxml.model;

import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.LocalDate;
import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

// Replacement for the missing library type ch.schiller.recording.semaxml.model.SemaXml, written from its callers: one
// SEMA XML import message: the patient, optionally the visit, and the examination requested. Layout:
// <semaxml><patient patientId lastname firstname birthdate(yyyy-MM-dd) gender height weight/>
// <visit visitId startTime(ISO)/><examination type genericData1 genericData2 genericData3/></semaxml>
@XmlRootElement(name = "semaxml")
@XmlAccessorType(XmlAccessType.FIELD)
public class SemaXml
{
    @XmlElement(name = "patient")
    private PatientElement patient;
    @XmlElement(name = "visit")
    private VisitElement visit;
    @XmlElement(name = "examination")
    private SemaXmlExaminationRequest examination;
    @XmlTransient
    private String filePath;

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /** A new patient with the values of the message, or null without a patient element. */
    public Patient getPatient()
    {
        if (patient == null)
        {
            return null;
        }
        final Patient result = new Patient();
        result.setPatientId(patient.patientId);
        result.setLastname(patient.lastname);
        result.setFirstname(patient.firstname);
        result.setBirthdate(patient.birthdate == null || patient.birthdate.isBlank() ? null : LocalDate.parse(patient.birthdate.trim()));
        result.setGender(patient.gender == null ? EGender.Undefined : patient.gender);
        result.setHeight(patient.height);
        result.setWeight(patient.weight);
        return result;
    }

    /** A new visit with the values of the message, or null without a visit element. */
    public Visit getVisit()
    {
        if (visit == null)
        {
            return null;
        }
        final Visit result = new Visit();
        result.setVisitId(visit.visitId);
        result.setStartTime(visit.startTime == null || visit.startTime.isBlank() ? null : ZonedDateTime.parse(visit.startTime.trim()));
        return result;
    }

    public SemaXmlExaminationRequest getExamination()
    {
        return examination;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    static class PatientElement
    {
        @XmlAttribute
        String patientId;
        @XmlAttribute
        String lastname;
        @XmlAttribute
        String firstname;
        @XmlAttribute
        String birthdate;
        @XmlAttribute
        EGender gender;
        @XmlAttribute
        Integer height;
        @XmlAttribute
        Integer weight;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    static class VisitElement
    {
        @XmlAttribute
        String visitId;
        @XmlAttribute
        String startTime;
    }
}
