/*
 * Holds the search criteria shared by recording searches and maps them to XML through their
 * fields. The criteria are a date mode, fixed from/to dates and times, counts of days, hours and
 * minutes back, and lists of recording types, dynamic fields and measurement fields. Two nested
 * adapters turn LocalDate and LocalTime into ISO-8601 text, because JAXB has no built-in mapping
 * for java.time types. equals and hashCode cover every field and then defer to the parent class.
 */
package ch.schiller.semaft.settings.search.custom;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.services.settings.IXMLSetting;
import ch.schiller.ui.search.custom.CustomSearch;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
public abstract class BaseRecordingSearch extends CustomSearch implements IXMLSetting {

    /**
     * All date and count fields are stored and compared whatever mode is chosen here.
     */
    private EDateType dateType;
    @XmlJavaTypeAdapter(LocalDateAdapter.class)
    private LocalDate fromDate;
    @XmlJavaTypeAdapter(LocalDateAdapter.class)
    private LocalDate toDate;
    @XmlJavaTypeAdapter(LocalTimeAdapter.class)
    private LocalTime fromTime;
    @XmlJavaTypeAdapter(LocalTimeAdapter.class)
    private LocalTime toTime;
    /**
     * These ints default to 0 and are always written to XML, unlike the object fields, which are
     * left out while null.
     */
    private int xDaysBack;
    private int xHoursBack;
    private int xMinutesBack;
    /**
     * Each entry is written as a repeated recordingType element, and the list starts empty rather
     * than null.
     */
    @XmlElement(name = "recordingType")
    private List<ERecordingType> recordingTypes = new ArrayList<>();
    @XmlElement(name = "dynamicFields")
    private List<DynamicField> dynamicFields = new ArrayList<>();
    @XmlElement(name = "measurementFields")
    private List<MeasurementField> measurementFields = new ArrayList<>();

    public final EDateType getDateType() {
        return dateType;
    }

    public final void setDateType(EDateType dateType) {
        this.dateType = dateType;
    }

    public final LocalDate getFromDate() {
        return fromDate;
    }

    public final void setFromDate(LocalDate fromDate) {
        this.fromDate = fromDate;
    }

    public final LocalDate getToDate() {
        return toDate;
    }

    public final void setToDate(LocalDate toDate) {
        this.toDate = toDate;
    }

    public LocalTime getFromTime() {
        return fromTime;
    }

    public void setFromTime(LocalTime fromTime) {
        this.fromTime = fromTime;
    }

    public LocalTime getToTime() {
        return toTime;
    }

    public void setToTime(LocalTime toTime) {
        this.toTime = toTime;
    }

    public final int getXDaysBack() {
        return xDaysBack;
    }

    public final void setXDaysBack(int xDaysBack) {
        this.xDaysBack = xDaysBack;
    }

    public final int getXHoursBack() {
        return xHoursBack;
    }

    public final void setXHoursBack(int xHoursBack) {
        this.xHoursBack = xHoursBack;
    }

    public final int getXMinutesBack() {
        return xMinutesBack;
    }

    public final void setXMinutesBack(int xMinutesBack) {
        this.xMinutesBack = xMinutesBack;
    }

    /**
     * Unlike the read-only view in AdvancedRecordingSearch, this class's list getters return the
     * live list, so callers can edit the criteria in place.
     */
    public List<ERecordingType> getRecordingTypes() {
        return this.recordingTypes;
    }

    /**
     * Stores the reference as given. A null list is accepted, and equals and hashCode then handle
     * it through the null-safe Objects helpers.
     */
    public void setRecordingTypes(List<ERecordingType> recordingTypes) {
        this.recordingTypes = recordingTypes;
    }

    public final List<DynamicField> getDynamicFields() {
        return dynamicFields;
    }

    public final void setDynamicFields(List<DynamicField> dynamicFields) {
        this.dynamicFields = dynamicFields;
    }

    public final List<MeasurementField> getMeasurementFields() {
        return measurementFields;
    }

    public final void setMeasurementFields(List<MeasurementField> measurementFields) {
        this.measurementFields = measurementFields;
    }

    /**
     * Writes dates as ISO-8601 text and reads them back with LocalDate.parse, which throws
     * DateTimeParseException on malformed text.
     */
    public static class LocalDateAdapter extends XmlAdapter<String, LocalDate> {

        @Override
        public LocalDate unmarshal(String s) throws Exception {
            return LocalDate.parse(s);
        }

        @Override
        public String marshal(LocalDate v) throws Exception {
            return v.toString();
        }
    }

    /**
     * LocalTime.toString drops zero seconds, e.g. 09:30 instead of 09:30:00. Because parse accepts
     * both forms, a round trip keeps the value.
     */
    public static class LocalTimeAdapter extends XmlAdapter<String, LocalTime> {

        @Override
        public LocalTime unmarshal(String s) throws Exception {
            return LocalTime.parse(s);
        }

        @Override
        public String marshal(LocalTime v) throws Exception {
            return v.toString();
        }
    }

    /**
     * Starts from the parent's hash and folds in each field with multiplier 97: ints are added
     * directly, and objects go through Objects.hashCode. Any field added to equals must also be
     * added here.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 97 * hash + Objects.hashCode(this.dateType);
        hash = 97 * hash + Objects.hashCode(this.fromDate);
        hash = 97 * hash + Objects.hashCode(this.toDate);
        hash = 97 * hash + Objects.hashCode(this.fromTime);
        hash = 97 * hash + Objects.hashCode(this.toTime);
        hash = 97 * hash + this.xDaysBack;
        hash = 97 * hash + this.xHoursBack;
        hash = 97 * hash + this.xMinutesBack;
        hash = 97 * hash + Objects.hashCode(this.recordingTypes);
        hash = 97 * hash + Objects.hashCode(this.dynamicFields);
        hash = 97 * hash + Objects.hashCode(this.measurementFields);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // The exact-class match means an advanced search and a rescue search never compare equal,
        // even with identical criteria.
        if (getClass() != obj.getClass()) return false;
        final BaseRecordingSearch other = (BaseRecordingSearch) obj;
        // Primitive and enum fields are checked before the list comparisons, which walk every
        // element in order.
        if (this.xDaysBack != other.xDaysBack) return false;
        if (this.xHoursBack != other.xHoursBack) return false;
        if (this.xMinutesBack != other.xMinutesBack) return false;
        if (this.dateType != other.dateType) return false;
        if (!Objects.equals(this.fromDate, other.fromDate)) return false;
        if (!Objects.equals(this.toDate, other.toDate)) return false;
        if (!Objects.equals(this.fromTime, other.fromTime)) return false;
        if (!Objects.equals(this.toTime, other.toTime)) return false;
        if (!Objects.equals(this.recordingTypes, other.recordingTypes)) return false;
        if (!Objects.equals(this.dynamicFields, other.dynamicFields)) return false;
        if (!Objects.equals(this.measurementFields, other.measurementFields)) return false;
        // Equality holds only if the parent's fields match too.
        return super.equals(obj);
    }
}
