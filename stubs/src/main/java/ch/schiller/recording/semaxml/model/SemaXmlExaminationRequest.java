package ch.schiller.recording.semaxml.model;

import ch.schiller.ecg.pdms.model.ERecordingType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

// Replacement for the missing library type ch.schiller.recording.semaxml.model.SemaXmlExaminationRequest, written from
// its callers: the requested examination of a SEMA XML import: its recording type and the three custom fields.
@XmlAccessorType(XmlAccessType.FIELD)
public class SemaXmlExaminationRequest
{
    @XmlAttribute
    private ERecordingType type;
    @XmlAttribute
    private String genericData1;
    @XmlAttribute
    private String genericData2;
    @XmlAttribute
    private String genericData3;

    public ERecordingType getType()
    {
        return type;
    }

    public void setType(ERecordingType type)
    {
        this.type = type;
    }

    public String getGenericData1()
    {
        return genericData1;
    }

    public void setGenericData1(String genericData1)
    {
        this.genericData1 = genericData1;
    }

    public String getGenericData2()
    {
        return genericData2;
    }

    public void setGenericData2(String genericData2)
    {
        this.genericData2 = genericData2;
    }

    public String getGenericData3()
    {
        return genericData3;
    }

    public void setGenericData3(String genericData3)
    {
        this.genericData3 = genericData3;
    }
}
