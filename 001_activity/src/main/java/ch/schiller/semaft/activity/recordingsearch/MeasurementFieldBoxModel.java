/*
 * Holds the state of one measurement criterion row in the recording search: a category, a field
 * within it, a compare option and up to two integer values, each in its own JavaFX property.
 * MeasurementFieldBox binds its controls both ways to these properties, so edits in the row show
 * up here, and the plain getters and setters read and write the same property values. The option
 * starts as Equal, and every other property starts null until a caller fills it.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.semaft.settings.search.custom.ECompareOption;
import ch.schiller.semaft.settings.search.custom.EMeasurementCategory;
import ch.schiller.semaft.settings.search.custom.EMeasurementField;

import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public final class MeasurementFieldBoxModel {

    private final ObjectProperty<EMeasurementCategory> category = new SimpleObjectProperty<>();
    private final ObjectProperty<EMeasurementField> field = new SimpleObjectProperty<>();
    /**
     * Equal is the only starting value here; MeasurementFieldBox fills category and field itself
     * when they are null, but it leaves the option as it finds it.
     */
    private final ObjectProperty<ECompareOption> option = new SimpleObjectProperty<>(ECompareOption.Equal);
    /**
     * value1 and value2 stay null while the bound text field is blank, because
     * StringToNumberMapper maps blank text to null.
     */
    private final ObjectProperty<Integer> value1 = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> value2 = new SimpleObjectProperty<>();

    public ObjectProperty<EMeasurementCategory> categoryProperty() {
        return category;
    }

    public ObjectProperty<EMeasurementField> fieldProperty() {
        return field;
    }

    public ObjectProperty<ECompareOption> optionProperty() {
        return option;
    }

    public ObjectProperty<Integer> value1Property() {
        return value1;
    }

    public ObjectProperty<Integer> value2Property() {
        return value2;
    }

    public EMeasurementCategory getCategory() {
        return category.get();
    }

    public EMeasurementField getField() {
        return field.get();
    }

    public ECompareOption getOption() {
        return option.get();
    }

    public Integer getValue1() {
        return value1.get();
    }

    public Integer getValue2() {
        return value2.get();
    }

    public void setCategory(EMeasurementCategory category) {
        this.category.set(category);
    }

    public void setField(EMeasurementField field) {
        this.field.set(field);
    }

    public void setOption(ECompareOption option) {
        this.option.set(option);
    }

    public void setValue1(Integer value1) {
        this.value1.set(value1);
    }

    public void setValue2(Integer value2) {
        this.value2.set(value2);
    }

    @Override
    public int hashCode() {
        // Seeds with 7 and folds in the five property fields with multiplier 79, in the same order
        // equals checks them; for hashes a to e the result is ((((7·79+a)·79+b)·79+c)·79+d)·79+e,
        // and int overflow simply wraps.
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(category);
        hash = 79 * hash + Objects.hashCode(field);
        hash = 79 * hash + Objects.hashCode(option);
        hash = 79 * hash + Objects.hashCode(value1);
        hash = 79 * hash + Objects.hashCode(value2);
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
        final MeasurementFieldBoxModel other = (MeasurementFieldBoxModel) obj;
        // The fields are checked in the order category, field, option, value1, value2, and the
        // method returns false at the first mismatch.
        if (!Objects.equals(category, other.category)) {
            return false;
        }
        if (!Objects.equals(field, other.field)) {
            return false;
        }
        if (!Objects.equals(option, other.option)) {
            return false;
        }
        if (!Objects.equals(value1, other.value1)) {
            return false;
        }
        return Objects.equals(value2, other.value2);
    }
}
