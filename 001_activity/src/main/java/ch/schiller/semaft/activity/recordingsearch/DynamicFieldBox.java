/*
 * One row of a custom recording search: a dynamic-field combo, a compare-option choice and a value
 * editor, all bound to a DynamicFieldBoxModel. The caller's availableFields list is mutated by the
 * row: selecting a field removes it from that list and returns the previously selected one. A
 * private copy mirrors additions to that list but keeps the row's own current field, and the combo
 * shows that copy filtered to non-blank display names and sorted case-insensitively. On each field
 * change DynamicFieldListener swaps the value editor. Every editor stores its value in the model's
 * single string, with multi-selections serialized by token converters.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.fx.IMapper;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.EConsciousness;
import ch.schiller.fx.components.FTBindings;
import ch.schiller.fx.components.combobox.CheckComboBox;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.semaft.settings.search.custom.ECompareOption;
import ch.schiller.semaft.settings.search.custom.EDynamicField;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Pair;
import javafx.util.StringConverter;

class DynamicFieldBox extends AbstractFieldBox<DynamicFieldBoxModel> {

    private static final String BOX_ID_BASE = "ValueChoiceBox_";

    private final ObservableList<EDynamicField> fields = FXCollections.observableArrayList();
    /**
     * Fields with a blank display name never appear in the combo, even though they stay in fields.
     */
    private final FilteredList<EDynamicField> filteredFields = new FilteredList<>(fields, f -> !Strings.isBlank(f.getDisplayName()));
    /**
     * Case-insensitive order, so a display name starting "age" sorts before one starting "Blood".
     */
    private final SortedList<EDynamicField> sortedFields = new SortedList<>(filteredFields, (f1, f2) -> f1.getDisplayName().
                                                                            compareToIgnoreCase(f2.getDisplayName()));
    private final StringTokenConverter stringTokenConverter = new StringTokenConverter();
    private final EnumTokenConverter<EConsciousness> consciousnessTokenConverter = new EnumTokenConverter<>(EConsciousness.class);
    private final EnumTokenConverter<ELeadConfiguration> leadConfigurationTokenConverter = new EnumTokenConverter<>(ELeadConfiguration.class);
    private final ObservableList<EDynamicField> availableFields;
    private final DynamicFieldBoxModel model;
    private final ComboBox<EDynamicField> fieldBox;
    private final EnumChoiceBox<ECompareOption> optionBox;
    private final BorderPane valuePane = new BorderPane();
    /**
     * Pairs each node with the integer handed out by getColumns: 2 for the field combo, 2 for the
     * option box and 4 for the value pane with the delete button.
     */
    private final List<Pair<Node, Integer>> columns;
    /**
     * Remembered so the removal listener below keeps the selected field in this row's own list.
     */
    private EDynamicField currentField;
    /**
     * Model listener installed by the last check-box editor. It is removed on the next field
     * change so a replaced editor no longer reacts to model changes.
     */
    private ChangeListener<String> valueListener;

    public DynamicFieldBox(ObservableList<EDynamicField> availableFields, DynamicFieldBoxModel model, int idSuffix) {
        super(idSuffix);
        this.availableFields = availableFields;
        this.model = model;
        // Snapshot of the fields available at construction; later changes arrive only through the
        // listener below.
        fields.addAll(availableFields);
        optionBox = createCompareOptionChoiceBox();
        fieldBox = createDynamicFieldComboBox();
        columns = new ArrayList<>();
        columns.add(new Pair<>(fieldBox, 2));
        columns.add(new Pair<>(optionBox, 2));
        columns.add(new Pair<>(createHBox(valuePane, getDeleteButton()), 4));
        HBox.setHgrow(valuePane, Priority.ALWAYS);
        HBox.setHgrow(getDeleteButton(), Priority.NEVER);
        // Additions are skipped if already present, which avoids duplicates because the current
        // field is never dropped. Removals spare currentField, because this row removes its own
        // selection from availableFields; without the exception the selected field would disappear
        // from its own combo.
        availableFields.addListener((ListChangeListener.Change<? extends EDynamicField> change) -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    change.getAddedSubList().stream().filter(s -> !fields.contains(s)).forEach(fields::add);
                }
                if (change.wasRemoved()) {
                    change.getRemoved().stream().filter(s -> fields.contains(s) && s != currentField).forEach(fields::remove);
                }
            }
        });
        // Needs at least one field with a non-blank name. When no field is set yet, the first
        // sorted field is written to the model, and the bidirectional binding carries it into the
        // combo, which builds the value editor.
        if (fieldBox.getValue() == null) {
            model.setDynamicField(sortedFields.get(0));
        }
    }

    @Override
    public List<Pair<Node, Integer>> getColumns() {
        return columns;
    }

    @Override
    public DynamicFieldBoxModel getModel() {
        return model;
    }

    private ComboBox<EDynamicField> createDynamicFieldComboBox() {
        ComboBox<EDynamicField> comboBox = new ComboBox<>(sortedFields);
        comboBox.setId("DynamicFieldComboBox_" + getIdSuffix());
        comboBox.setConverter(new StringConverter<EDynamicField>() {
            @Override
            public String toString(EDynamicField p) {
                return p.getDisplayName();
            }

            @Override
            public EDynamicField fromString(String string) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        });
        // The listener is added before the bidirectional binding, so a model that already holds a
        // field triggers editor setup as soon as binding copies its value into the combo.
        comboBox.valueProperty().addListener(new DynamicFieldListener());
        comboBox.valueProperty().bindBidirectional(model.dynamicFieldProperty());
        return comboBox;
    }

    private EnumChoiceBox<ECompareOption> createCompareOptionChoiceBox() {
        // Only Like, Equal, NotEqual and Contains are offered; the model starts with Like.
        EnumChoiceBox<ECompareOption> choiceBox = new EnumChoiceBox<>(ECompareOption.class, true, null, null, ECompareOption.Like,
                                                                      ECompareOption.Equal, ECompareOption.NotEqual,
                                                                      ECompareOption.Contains);
        choiceBox.setId("CompareOptionChoiceBox_" + getIdSuffix());
        choiceBox.valueProperty().bindBidirectional(model.compareOptionProperty());
        return choiceBox;
    }

    private class DynamicFieldListener implements ChangeListener<EDynamicField> {

        @Override
        public void changed(ObservableValue<? extends EDynamicField> ov, EDynamicField old, EDynamicField current) {
            if (valueListener != null) {
                model.valueProperty().removeListener(valueListener);
            }
            if (old != null) {
                availableFields.add(old);
            }
            currentField = current;
            availableFields.remove(current);
            // The option box is locked for the three special fields and for fields with predefined
            // values, and those branches also force Equal. The free-text branch leaves both the
            // option and its enabled state as the user set them.
            optionBox.setDisable((current == EDynamicField.Emergency)
                                 || (current == EDynamicField.Consciousness)
                                 || (current == EDynamicField.LeadConfiguration)
                                 || !current.getValues().isEmpty());
            if (current == EDynamicField.Emergency) {
                optionBox.setValue(ECompareOption.Equal);
                valuePane.setCenter(createEmergencyChoiceBox());
            } else if (current == EDynamicField.Consciousness) {
                optionBox.setValue(ECompareOption.Equal);
                valuePane.setCenter(createEnumChoiceBox(EConsciousness.class, consciousnessTokenConverter));
            } else if (current == EDynamicField.LeadConfiguration) {
                optionBox.setValue(ECompareOption.Equal);
                valuePane.setCenter(createEnumChoiceBox(ELeadConfiguration.class, leadConfigurationTokenConverter));
            } else if (current.getValues().isEmpty()) {
                valuePane.setCenter(createDynamicTextField());
            } else {
                optionBox.setValue(ECompareOption.Equal);
                valuePane.setCenter(createDynamicChoiceBox(current));
            }
        }

        private TextField createDynamicTextField() {
            TextField textField = new TextField();
            textField.setId("ValueTextField_" + getIdSuffix());
            textField.setPromptText(I18N.translate(DynamicFieldListener.class, "DynamicFieldBox.TextField.Prompt"));
            // A null value becomes an empty string before binding. bindBidirectional copies the
            // model value into the text field, so a value already in the model is shown.
            if (model.getValue() == null) {
                model.setValue("");
            }
            textField.textProperty().bindBidirectional(model.valueProperty());
            return textField;
        }

        private CheckComboBox<String> createDynamicChoiceBox(EDynamicField field) {
            CheckComboBox<String> box = new CheckComboBox<>(field.getValues());
            box.setId(BOX_ID_BASE + getIdSuffix());
            // A previously stored value is restored by checking each of its tokens.
            stringTokenConverter.fromString(model.getValue()).forEach(box.getCheckModel()::check);
            // Every selection change serializes the whole current selection back into the model
            // value.
            ListChangeListener<String> listListener = c -> model.setValue(stringTokenConverter.toString(box.getSelectedItems()));
            box.getSelectedItems().addListener(listListener);
            // This handles the model-to-box direction. The list listener is detached so the clear
            // and check calls do not write partial selections back into the model, and finally
            // re-attaches it even if checking fails. For example, changing from tokens {A, B} to
            // {B, C} clears A and B, then checks B and C.
            model.valueProperty().addListener(valueListener = (obs, oldValue, newValue) -> {
                try {
                    box.getSelectedItems().removeListener(listListener);
                    stringTokenConverter.fromString(oldValue).forEach(box.getCheckModel()::clearCheck);
                    stringTokenConverter.fromString(newValue).forEach(box.getCheckModel()::check);
                } finally {
                    box.getSelectedItems().addListener(listListener);
                }
            });
            return box;
        }

        private ChoiceBox<EEmergencyState> createEmergencyChoiceBox() {
            ChoiceBox<EEmergencyState> choiceBox = new ChoiceBox<>();
            choiceBox.setId(BOX_ID_BASE + getIdSuffix());
            choiceBox.getItems().addAll(EEmergencyState.values());
            choiceBox.setConverter(new EnumStringConverter<>(EEmergencyState.class));
            FTBindings.bind(choiceBox.valueProperty(), model.valueProperty(), new EmergencyStateMapper());
            // With no value after binding, Yes is selected. Otherwise the choice's name is written
            // back, so the model holds exactly an enum name.
            if (choiceBox.getValue() == null) {
                choiceBox.setValue(EEmergencyState.Yes);
            } else {
                model.setValue(choiceBox.getValue().name());
            }
            return choiceBox;
        }

        /**
         * Same two-way synchronization as createDynamicChoiceBox, with every constant of the enum
         * as an item and the given converter for the string form.
         */
        private <T extends Enum<T>> CheckComboBox<T> createEnumChoiceBox(Class<T> enumClass, EnumTokenConverter<T> converter) {
            CheckComboBox<T> box = new CheckComboBox<>();
            box.getItems().addAll(enumClass.getEnumConstants());
            box.setConverter(new EnumStringConverter<>(enumClass));
            box.setId(BOX_ID_BASE + getIdSuffix());
            converter.fromString(model.getValue()).forEach(box.getCheckModel()::check);
            ListChangeListener<T> listListener = c -> model.setValue(converter.toString(box.getSelectedItems()));
            box.getSelectedItems().addListener(listListener);
            model.valueProperty().addListener(valueListener = (obs, oldValue, newValue) -> {
                try {
                    box.getSelectedItems().removeListener(listListener);
                    converter.fromString(oldValue).forEach(box.getCheckModel()::clearCheck);
                    converter.fromString(newValue).forEach(box.getCheckModel()::check);
                } finally {
                    box.getSelectedItems().addListener(listListener);
                }
            });
            return box;
        }
    }

    /**
     * Maps between the model's string and the choice box's enum. A null enum maps to null, while a
     * null or unrecognized string falls back to Yes, so the choice box always shows a value.
     */
    private static class EmergencyStateMapper implements IMapper<String, EEmergencyState> {

        @Override
        public String toSourceType(EEmergencyState target) {
            if (target == null) {
                return null;
            }

            return target.name();
        }

        @Override
        public EEmergencyState toTargetType(String source) {
            if (source == null) {
                return EEmergencyState.Yes;
            }

            try {
                return EEmergencyState.valueOf(source);
            } catch (IllegalArgumentException ex) {
                return EEmergencyState.Yes;
            }
        }
    }

    /**
     * Emergency choice; each constant carries a byte code of 1 or 0, available through getValue.
     */
    enum EEmergencyState {

        Yes((byte) 1),
        No((byte) 0);

        private final byte value;

        EEmergencyState(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }
}
