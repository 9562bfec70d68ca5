/*
 * A setting persisted with JAXB that holds the choice for each report header field, numbered 01 to
 * 08 and 10 to 17. Four fields use EReportLongText and the other twelve EReportShortText. The
 * constructor copies every value from a freshly made GenericReportConfig, and createReportConfig
 * copies them back into a new one, so the two classes must keep matching field sets. With
 * XmlAccessType.PROPERTY, JAXB goes through the getter and setter pairs, so each field needs both.
 * equals and hashCode cover all sixteen fields.
 */
package ch.schiller.semaft.settings.reports;

import ch.schiller.reporting.generic.EReportLongText;
import ch.schiller.reporting.generic.EReportShortText;
import ch.schiller.reporting.generic.GenericReportConfig;
import ch.schiller.services.settings.IXMLSetting;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stored under the XML element name reportheadersetting.
 */
@XmlRootElement(name = "reportheadersetting")
@XmlAccessorType(XmlAccessType.PROPERTY)
public final class ReportHeaderSetting implements IXMLSetting {

  /**
   * Fields 01, 02, 10 and 11 take long text choices and all others short text ones; the numbering
   * skips 09.
   */
  private EReportLongText field01;
  private EReportLongText field02;
  private EReportShortText field03;
  private EReportShortText field04;
  private EReportShortText field05;
  private EReportShortText field06;
  private EReportShortText field07;
  private EReportShortText field08;
  private EReportLongText field10;
  private EReportLongText field11;
  private EReportShortText field12;  
  private EReportShortText field13;
  private EReportShortText field14;
  private EReportShortText field15;
  private EReportShortText field16;
  private EReportShortText field17;

  /**
   * JAXB needs a no-argument constructor. Taking the defaults here means that any field whose
   * element is absent from the stored XML keeps the GenericReportConfig default, because its
   * setter is not called.
   */
  public ReportHeaderSetting() {
    GenericReportConfig defaultConfig = new GenericReportConfig();
    field01 = defaultConfig.getField01();
    field02 = defaultConfig.getField02();
    field03 = defaultConfig.getField03();
    field04 = defaultConfig.getField04();
    field05 = defaultConfig.getField05();
    field06 = defaultConfig.getField06();
    field07 = defaultConfig.getField07();
    field08 = defaultConfig.getField08();
    field10 = defaultConfig.getField10();
    field11 = defaultConfig.getField11();
    field12 = defaultConfig.getField12();
    field13 = defaultConfig.getField13();
    field14 = defaultConfig.getField14();
    field15 = defaultConfig.getField15();
    field16 = defaultConfig.getField16();
    field17 = defaultConfig.getField17();
  }

  /**
   * Returns a new config on each call, so later changes to this setting do not alter a config
   * already handed out. Fields are passed as they stand, null included.
   */
  public GenericReportConfig createReportConfig() {
    GenericReportConfig reportConfig = new GenericReportConfig();
    reportConfig.setField01(field01);
    reportConfig.setField02(field02);
    reportConfig.setField03(field03);
    reportConfig.setField04(field04);
    reportConfig.setField05(field05);
    reportConfig.setField06(field06);
    reportConfig.setField07(field07);
    reportConfig.setField08(field08);
    reportConfig.setField10(field10);
    reportConfig.setField11(field11);
    reportConfig.setField12(field12);
    reportConfig.setField13(field13);
    reportConfig.setField14(field14);
    reportConfig.setField15(field15);
    reportConfig.setField16(field16);
    reportConfig.setField17(field17);
    return reportConfig;
  }

  /**
   * Under property access, the XML element names come from these accessor names, such as field01;
   * renaming an accessor changes the stored element name.
   */
  public EReportLongText getField01() {
    return field01;
  }

  public void setField01(EReportLongText field01) {
    this.field01 = field01;
  }

  public EReportLongText getField02() {
    return field02;
  }

  public void setField02(EReportLongText field02) {
    this.field02 = field02;
  }

  public EReportShortText getField03() {
    return field03;
  }

  public void setField03(EReportShortText field03) {
    this.field03 = field03;
  }

  public EReportShortText getField04() {
    return field04;
  }

  public void setField04(EReportShortText field04) {
    this.field04 = field04;
  }

  public EReportShortText getField05() {
    return field05;
  }

  public void setField05(EReportShortText field05) {
    this.field05 = field05;
  }

  public EReportShortText getField06() {
    return field06;
  }

  public void setField06(EReportShortText field06) {
    this.field06 = field06;
  }

  public EReportShortText getField07() {
    return field07;
  }

  public void setField07(EReportShortText field07) {
    this.field07 = field07;
  }

  public EReportShortText getField08() {
    return field08;
  }

  public void setField08(EReportShortText field08) {
    this.field08 = field08;
  }

  public EReportLongText getField10() {
    return field10;
  }

  public void setField10(EReportLongText field10) {
    this.field10 = field10;
  }

  public EReportLongText getField11() {
    return field11;
  }

  public void setField11(EReportLongText field11) {
    this.field11 = field11;
  }

  public EReportShortText getField12() {
    return field12;
  }

  public void setField12(EReportShortText field12) {
    this.field12 = field12;
  }

  public EReportShortText getField13() {
    return field13;
  }

  public void setField13(EReportShortText field13) {
    this.field13 = field13;
  }

  public EReportShortText getField14() {
    return field14;
  }

  public void setField14(EReportShortText field14) {
    this.field14 = field14;
  }

  public EReportShortText getField15() {
    return field15;
  }

  public void setField15(EReportShortText field15) {
    this.field15 = field15;
  }

  public EReportShortText getField16() {
    return field16;
  }

  public void setField16(EReportShortText field16) {
    this.field16 = field16;
  }

  public EReportShortText getField17() {
    return field17;
  }

  public void setField17(EReportShortText field17) {
    this.field17 = field17;
  }

  @Override
  public int hashCode() {
    // Starts at 7 and multiplies by 97 before adding each field's hash, so the field order
    // matters. Arithmetic wraps on int overflow. Objects.hashCode gives 0 for null; with field01
    // null the first step gives 7 * 97 + 0 = 679.
    int hash = 7;
    hash = 97 * hash + Objects.hashCode(this.field01);
    hash = 97 * hash + Objects.hashCode(this.field02);
    hash = 97 * hash + Objects.hashCode(this.field03);
    hash = 97 * hash + Objects.hashCode(this.field04);
    hash = 97 * hash + Objects.hashCode(this.field05);
    hash = 97 * hash + Objects.hashCode(this.field06);
    hash = 97 * hash + Objects.hashCode(this.field07);
    hash = 97 * hash + Objects.hashCode(this.field08);
    hash = 97 * hash + Objects.hashCode(this.field10);
    hash = 97 * hash + Objects.hashCode(this.field11);
    hash = 97 * hash + Objects.hashCode(this.field12);
    hash = 97 * hash + Objects.hashCode(this.field13);
    hash = 97 * hash + Objects.hashCode(this.field14);
    hash = 97 * hash + Objects.hashCode(this.field15);
    hash = 97 * hash + Objects.hashCode(this.field16);
    hash = 97 * hash + Objects.hashCode(this.field17);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // An exact class match is required, so a subclass instance is never equal.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final ReportHeaderSetting other = (ReportHeaderSetting) obj;
    // Fields are compared by reference with != rather than equals(). Equal references give equal
    // hashCodes, which keeps this consistent with hashCode.
    if (this.field01 != other.field01) {
      return false;
    }
    if (this.field02 != other.field02) {
      return false;
    }
    if (this.field03 != other.field03) {
      return false;
    }
    if (this.field04 != other.field04) {
      return false;
    }
    if (this.field05 != other.field05) {
      return false;
    }
    if (this.field06 != other.field06) {
      return false;
    }
    if (this.field07 != other.field07) {
      return false;
    }
    if (this.field08 != other.field08) {
      return false;
    }
    if (this.field10 != other.field10) {
      return false;
    }
    if (this.field11 != other.field11) {
      return false;
    }
    if (this.field12 != other.field12) {
      return false;
    }
    if (this.field13 != other.field13) {
      return false;
    }
    if (this.field14 != other.field14) {
      return false;
    }
    if (this.field15 != other.field15) {
      return false;
    }
    if (this.field16 != other.field16) {
      return false;
    }
    // The last field's comparison is the result: true only when all sixteen fields match.
    return this.field17 == other.field17;
  }
}
