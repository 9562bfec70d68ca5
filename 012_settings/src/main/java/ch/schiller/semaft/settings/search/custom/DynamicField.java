/*
 * Holds one stored row of a custom search as a JAXB bean with field access, so the three private
 * fields themselves are written as XML elements. Equality and hashing both use all three fields,
 * so two rows with the same field, comparison and value count as equal.
 */
package ch.schiller.semaft.settings.search.custom;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One stored row of a custom search: the searched field, how it is compared and the entered value.
 */
@XmlRootElement(name = "dynamicField")
@XmlAccessorType(XmlAccessType.FIELD)
public class DynamicField {

    private EDynamicField wrappedField;
    private ECompareOption compareOption;
    private String value;

    public EDynamicField getWrappedField() {
        return wrappedField;
    }

    public void setWrappedField(EDynamicField wrappedField) {
        this.wrappedField = wrappedField;
    }

    public ECompareOption getCompareOption() {
        return compareOption;
    }

    public void setCompareOption(ECompareOption compareOption) {
        this.compareOption = compareOption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(wrappedField, compareOption, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing classes instead of using instanceof means an instance of a subclass never
        // equals a plain DynamicField.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final DynamicField other = (DynamicField) obj;
        // The two enum fields compare by identity, and the value goes through Objects.equals so
        // that two null values count as equal.
        return wrappedField == other.wrappedField && compareOption == other.compareOption
                && Objects.equals(value, other.value);
    }
}
