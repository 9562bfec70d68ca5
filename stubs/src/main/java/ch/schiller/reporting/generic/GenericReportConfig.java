package ch.schiller.reporting.generic;

import java.util.ArrayList;
import java.util.List;

// Replacement for the missing library type ch.schiller.reporting.generic.GenericReportConfig, written from its
// callers. Which information each of the sixteen fields of the report header shows; new configs hold the
// defaults.
public class GenericReportConfig
{
    private EReportLongText field01 = EReportLongText.PatientName;
    private EReportLongText field02 = EReportLongText.Referrer;
    private EReportShortText field03 = EReportShortText.PatientId;
    private EReportShortText field04 = EReportShortText.DateOfBirth;
    private EReportShortText field05 = EReportShortText.Age;
    private EReportShortText field06 = EReportShortText.Gender;
    private EReportShortText field07 = EReportShortText.Height;
    private EReportShortText field08 = EReportShortText.Weight;
    private EReportLongText field10 = EReportLongText.Technician;
    private EReportLongText field11 = EReportLongText.Comment;
    private EReportShortText field12 = EReportShortText.VisitId;
    private EReportShortText field13 = EReportShortText.RecordingDate;
    private EReportShortText field14 = EReportShortText.RecordingTime;
    private EReportShortText field15 = EReportShortText.DeviceId;
    private EReportShortText field16 = EReportShortText.Pacemaker;
    private EReportShortText field17 = EReportShortText.BMI;

    public EReportLongText getField01()
    {
        return field01;
    }

    public void setField01(EReportLongText value)
    {
        field01 = value;
    }

    public EReportLongText getField02()
    {
        return field02;
    }

    public void setField02(EReportLongText value)
    {
        field02 = value;
    }

    public EReportShortText getField03()
    {
        return field03;
    }

    public void setField03(EReportShortText value)
    {
        field03 = value;
    }

    public EReportShortText getField04()
    {
        return field04;
    }

    public void setField04(EReportShortText value)
    {
        field04 = value;
    }

    public EReportShortText getField05()
    {
        return field05;
    }

    public void setField05(EReportShortText value)
    {
        field05 = value;
    }

    public EReportShortText getField06()
    {
        return field06;
    }

    public void setField06(EReportShortText value)
    {
        field06 = value;
    }

    public EReportShortText getField07()
    {
        return field07;
    }

    public void setField07(EReportShortText value)
    {
        field07 = value;
    }

    public EReportShortText getField08()
    {
        return field08;
    }

    public void setField08(EReportShortText value)
    {
        field08 = value;
    }

    public EReportLongText getField10()
    {
        return field10;
    }

    public void setField10(EReportLongText value)
    {
        field10 = value;
    }

    public EReportLongText getField11()
    {
        return field11;
    }

    public void setField11(EReportLongText value)
    {
        field11 = value;
    }

    public EReportShortText getField12()
    {
        return field12;
    }

    public void setField12(EReportShortText value)
    {
        field12 = value;
    }

    public EReportShortText getField13()
    {
        return field13;
    }

    public void setField13(EReportShortText value)
    {
        field13 = value;
    }

    public EReportShortText getField14()
    {
        return field14;
    }

    public void setField14(EReportShortText value)
    {
        field14 = value;
    }

    public EReportShortText getField15()
    {
        return field15;
    }

    public void setField15(EReportShortText value)
    {
        field15 = value;
    }

    public EReportShortText getField16()
    {
        return field16;
    }

    public void setField16(EReportShortText value)
    {
        field16 = value;
    }

    public EReportShortText getField17()
    {
        return field17;
    }

    public void setField17(EReportShortText value)
    {
        field17 = value;
    }

    /**
     * @return the fields in header order, each an EReportLongText or EReportShortText
     */
    public List<Enum<?>> getFields()
    {
        List<Enum<?>> fields = new ArrayList<>();
        fields.add(field01);
        fields.add(field02);
        fields.add(field03);
        fields.add(field04);
        fields.add(field05);
        fields.add(field06);
        fields.add(field07);
        fields.add(field08);
        fields.add(field10);
        fields.add(field11);
        fields.add(field12);
        fields.add(field13);
        fields.add(field14);
        fields.add(field15);
        fields.add(field16);
        fields.add(field17);
        return fields;
    }
}
