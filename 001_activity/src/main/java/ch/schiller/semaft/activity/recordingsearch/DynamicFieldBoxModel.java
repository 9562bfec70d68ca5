/*
 * Holds one search row's field, compare option and value as JavaFX properties, so DynamicFieldBox
 * can bind its controls to them. The compare option starts as Like, and field and value start
 * null. equals and hashCode combine the same three fields in the same order, keeping the two
 * consistent.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.semaft.settings.search.custom.ECompareOption;
import ch.schiller.semaft.settings.search.custom.EDynamicField;

import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public final class DynamicFieldBoxModel {

    private final ObjectProperty<EDynamicField> dynamicField = new SimpleObjectProperty<>();
    private final ObjectProperty<ECompareOption> compareOption = new SimpleObjectProperty<>(ECompareOption.Like);
    /**
     * A single string for every kind of editor: free text, an enum name, or several tokens joined
     * by a converter.
     */
    private final StringProperty value = new SimpleStringProperty();

    public ObjectProperty<EDynamicField> dynamicFieldProperty() {
        return dynamicField;
    }

    public ObjectProperty<ECompareOption> compareOptionProperty() {
        return compareOption;
    }

    public StringProperty valueProperty() {
        return value;
    }

    public EDynamicField getDynamicField() {
        return dynamicField.get();
    }

    public ECompareOption getCompareOption() {
        return compareOption.get();
    }

    public String getValue() {
        return value.get();
    }

    public void setDynamicField(EDynamicField dynamicField) {
        this.dynamicField.set(dynamicField);
    }

    public void setCompareOption(ECompareOption compareOption) {
        this.compareOption.set(compareOption);
    }

    public void setValue(String value) {
        this.value.set(value);
    }

    /**
     * Uses the same three fields as equals, so models that are equal also share a hash.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 79 * hash + Objects.hashCode(this.dynamicField);
        hash = 79 * hash + Objects.hashCode(this.compareOption);
        hash = 79 * hash + Objects.hashCode(this.value);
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
        final DynamicFieldBoxModel other = (DynamicFieldBoxModel) obj;
        if (!Objects.equals(this.dynamicField, other.dynamicField)) {
            return false;
        }
        if (!Objects.equals(this.compareOption, other.compareOption)) {
            return false;
        }
        return Objects.equals(this.value, other.value);
    }
}
