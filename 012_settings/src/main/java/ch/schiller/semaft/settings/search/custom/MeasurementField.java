/*
 * Holds one search condition on a measurement: its category, field, compare option and up to two
 * bound values, stored as XML through JAXB field access. setOption keeps the values in step with
 * the option, so the option should be set before the values, because setting it afterwards can
 * clear values already entered. equals and hashCode use the same five fields, so equal conditions
 * hash alike in sets and maps.
 */
package ch.schiller.semaft.settings.search.custom;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a single measurement field serachable custom measurement field
 */
@XmlRootElement(name = "measurementField")
@XmlAccessorType(XmlAccessType.FIELD)
public class MeasurementField {

    /**
     * JAXB fills these fields directly because of FIELD access, so unmarshalling does not run
     * setOption or its clearing.
     */
    private EMeasurementCategory category;
    private EMeasurementField field;
    private ECompareOption option;
    private Integer value1;
    private Integer value2;

    public EMeasurementCategory getCategory() {
        return category;
    }

    public void setCategory(EMeasurementCategory category) {
        this.category = category;
    }

    public EMeasurementField getField() {
        return field;
    }

    public void setField(EMeasurementField field) {
        this.field = field;
    }

    public ECompareOption getOption() {
        return option;
    }

    /**
     * The option is stored first; NotMeasured then clears both values, Between keeps both, and any
     * other option, including null, keeps value1 and clears value2.
     */
    public void setOption(ECompareOption option) {
        this.option = option;
        if (option == ECompareOption.NotMeasured) {
            setValue1(null);
            setValue2(null);
        } else if (option != ECompareOption.Between) {
            setValue2(null);
        }
    }

    public Integer getValue1() {
        return value1;
    }

    public void setValue1(Integer value1) {
        this.value1 = value1;
    }

    public Integer getValue2() {
        return value2;
    }

    public void setValue2(Integer value2) {
        this.value2 = value2;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + Objects.hashCode(category);
        hash = 47 * hash + Objects.hashCode(field);
        hash = 47 * hash + Objects.hashCode(option);
        hash = 47 * hash + Objects.hashCode(value1);
        hash = 47 * hash + Objects.hashCode(value2);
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MeasurementField other = (MeasurementField) obj;
        // Enums are compared by identity, while the Integer values go through Objects.equals, so
        // two nulls count as equal.
        if (category != other.category) {
            return false;
        }
        if (field != other.field) {
            return false;
        }
        if (option != other.option) {
            return false;
        }
        if (!Objects.equals(value1, other.value1)) {
            return false;
        }
        return Objects.equals(value2, other.value2);
    }
}
