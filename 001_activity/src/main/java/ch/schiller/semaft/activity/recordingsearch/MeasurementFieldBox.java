package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.TranslatedEnumComparator;
import ch.schiller.commons.fx.IMapper;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.FTBindings;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.semaft.settings.search.custom.ECompareOption;
import ch.schiller.semaft.settings.search.custom.EMeasurementCategory;
import ch.schiller.semaft.settings.search.custom.EMeasurementField;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Pair;

import org.controlsfx.validation.ValidationSupport;

/**
 * One row of the recording search form for a single measurement criterion: category, field,
 * compare option and one or two integer values, all bound to the row's model.
 */
@SuppressWarnings("nls")
class MeasurementFieldBox extends AbstractFieldBox<MeasurementFieldBoxModel> {

    private final ERecordingType recordingType;
    private final MeasurementFieldBoxModel model;

    private final EnumChoiceBox<EMeasurementCategory> categoryBox;
    private final ChoiceBox<EMeasurementField> fieldBox;
    private final EnumChoiceBox<ECompareOption> optionBox;
    private final TextField value1Field;
    private final Label andLabel;
    private final TextField value2Field;

    private final List<Pair<Node, Integer>> columns;

    public MeasurementFieldBox(ERecordingType recordingType, MeasurementFieldBoxModel model, int idSuffix) {
        super(idSuffix);

        this.recordingType = recordingType;
        this.model = model;

        // Order matters: the field box reads categoryBox and the model's category, so the category
        // box must exist and have set the model's default category first.
        this.categoryBox = createCategoryChoiceBox();
        this.fieldBox = createFieldChoiceBox();
        this.optionBox = createOptionChoiceBox();

        this.value1Field = createValue1TextField();
        this.andLabel = createAndLabel();

        this.value2Field = createValue2TextField();

        this.columns = new ArrayList<>();
        // The category box's visibility is decided in createCategoryChoiceBox. When it is hidden,
        // the field box takes its span, so the row always covers 8 columns (1+1+2+4 or 2+2+4).
        if (categoryBox.isVisible()) {
            columns.add(new Pair<>(categoryBox, 1));
            columns.add(new Pair<>(fieldBox, 1));
        } else {
            columns.add(new Pair<>(fieldBox, 2));
        }
        columns.add(new Pair<>(optionBox, 2));
        columns.add(new Pair<Node, Integer>(createHBox(value1Field, andLabel, value2Field, getDeleteButton()), 4));

        // Only the two value fields grow. The "and" label and the delete button keep their
        // preferred width.
        HBox.setHgrow(value1Field, Priority.ALWAYS);
        HBox.setHgrow(andLabel, Priority.NEVER);
        HBox.setHgrow(value2Field, Priority.ALWAYS);
        HBox.setHgrow(getDeleteButton(), Priority.NEVER);
    }

    @Override
    public List<Pair<Node, Integer>> getColumns() {
        return columns;
    }

    @Override
    public MeasurementFieldBoxModel getModel() {
        return model;
    }

    /**
     * Throws IllegalStateException when the recording type has no category, because the first item
     * is needed as the default selection.
     */
    private EnumChoiceBox<EMeasurementCategory> createCategoryChoiceBox() {
        Set<EMeasurementCategory> categories = EMeasurementCategory.getCategories(recordingType);
        if (categories.isEmpty()) {
            throw new IllegalStateException(
                "No measurement category available for given recording type: " + recordingType);
        }

        EnumChoiceBox<EMeasurementCategory> choiceBox = new EnumChoiceBox<>(EMeasurementCategory.class, true, null,
            null, categories.toArray(new EMeasurementCategory[categories.size()]));

        choiceBox.setId("CategoryChoiceBox_" + getIdSuffix());
        // The bidirectional binding first gives the choice box the model's value. If the model had
        // none, the first item is written to the model and flows back to the box.
        choiceBox.valueProperty().bindBidirectional(model.categoryProperty());
        if (model.getCategory() == null) {
            model.setCategory(choiceBox.getItems().get(0));
        }

        // hide choice box if only one category is available
        if (categories.size() == 1) {
            // Unmanaged as well as invisible, so the hidden box takes no layout space. The
            // constructor checks isVisible to choose the column spans.
            choiceBox.setVisible(false);
            choiceBox.setManaged(false);
        }

        return choiceBox;
    }

    /**
     * The model's category must be non-null here, because updateAvailableFields reads it.
     */
    private ChoiceBox<EMeasurementField> createFieldChoiceBox() {
        ChoiceBox<EMeasurementField> choiceBox = new ChoiceBox<>();

        choiceBox.setId("FieldChoiceBox_" + getIdSuffix());
        // observe modifications in category box
        categoryBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            // update items in choice box accordingly to current category value
            updateAvailableFields(choiceBox);
        });
        choiceBox.setConverter(new EnumStringConverter<>(EMeasurementField.class));
        // updateAvailableFields selects the first field before the binding. The binding then
        // replaces that with the model's field, and the first sorted field becomes the default
        // only if the model has none.
        updateAvailableFields(choiceBox);

        choiceBox.valueProperty().bindBidirectional(model.fieldProperty());
        if (model.getField() == null) {
            model.setField(choiceBox.getItems().get(0));
        }

        return choiceBox;
    }

    /**
     * The items come from the model's category, not from the listener's new value. A category
     * change always resets the selection to the first field, which overwrites the model's field
     * through the binding. Throws IndexOutOfBoundsException if the category has no fields.
     */
    private void updateAvailableFields(ChoiceBox<EMeasurementField> choiceBox) {
        // update items in choice box accordingly to current category value
        choiceBox.getItems().setAll(model.getCategory().getFields());
        // sort items
        choiceBox.getItems().sort(new TranslatedEnumComparator<>());
        // set first item as selected item
        choiceBox.setValue(choiceBox.getItems().get(0));
    }

    /**
     * The option list is fixed. The initial selection comes from the model, which starts with
     * Equal.
     */
    private EnumChoiceBox<ECompareOption> createOptionChoiceBox() {
        EnumChoiceBox<ECompareOption> choiceBox = new EnumChoiceBox<>(ECompareOption.class, true, null, null,
            new ECompareOption[] { ECompareOption.Between, ECompareOption.Equal, ECompareOption.GreaterThan,
                ECompareOption.LessThan, ECompareOption.NotEqual, ECompareOption.NotMeasured });

        choiceBox.setId("OptionChoiceBox_" + getIdSuffix());
        choiceBox.valueProperty().bindBidirectional(model.optionProperty());

        return choiceBox;
    }

    private TextField createValue1TextField() {
        NumberTextField textField = new NumberTextField(new ValidationSupport(), false);

        textField.setId("Value1TextField_" + getIdSuffix());
        // Seeded from the model before binding. A null model value leaves the field without text.
        textField.setText((model.getValue1() != null) ? String.valueOf(model.getValue1()) : null);
        FTBindings.bind(model.value1Property(), textField.validatedTextProperty(), new StringToNumberMapper());
        // hide text field if compare option is "NotMeasured"
        textField.visibleProperty().bind(model.optionProperty().isNotEqualTo(ECompareOption.NotMeasured));
        // Managed follows visible, so a hidden field frees its space. Value 1 is hidden only for
        // NotMeasured.
        textField.managedProperty().bind(textField.visibleProperty());

        return textField;
    }

    private Label createAndLabel() {
        Label label = new Label(I18N.translate(MeasurementFieldBox.class, "MeasurementFieldBox.AndLabel.Text"));

        // show label only if compare option is "Between"
        label.visibleProperty().bind(model.optionProperty().isEqualTo(ECompareOption.Between));
        label.managedProperty().bind(label.visibleProperty());
        // expand height of label to max available value
        label.setMaxHeight(Double.MAX_VALUE);
        // Centred on the baseline so "and" lines up with the text of the value fields beside it.
        label.setAlignment(Pos.BASELINE_CENTER);

        return label;
    }

    private TextField createValue2TextField() {
        NumberTextField textField = new NumberTextField(new ValidationSupport(), false);

        textField.setId("Value2TextField_" + getIdSuffix());
        textField.setText((model.getValue2() != null) ? String.valueOf(model.getValue2()) : null);
        FTBindings.bind(model.value2Property(), textField.validatedTextProperty(), new StringToNumberMapper());
        // show text field only if compare option is "Between"
        textField.visibleProperty().bind(model.optionProperty().isEqualTo(ECompareOption.Between));
        // Value 2 and the "and" label are shown together, only for Between.
        textField.managedProperty().bind(textField.visibleProperty());

        return textField;
    }

    /**
     * {@link IMapper} that converts the {@link String} type from the value
     * property of the corresponding {@link NumberTextField} to an
     * {@link Integer} type and vice versa.<br>
     * Furthermore a blank {@link String} will be converted to {@code null}.
     */
    private static class StringToNumberMapper implements IMapper<String, Integer> {

        /**
         * Converts the given {@link Integer} ({@code target}) to a
         * {@link String} type ({@code source}).<br>
         * A {@code null} {@link Integer} will be converted to {@code null}
         * {@link String}, else the {@link Integer#toString()} representation.
         */
        @Override
        public String toSourceType(Integer integer) {
            if (integer == null) {
                return null;
            }
            return integer.toString();
        }

        /**
         * Converts the given {@link String} ({@code source}) to an
         * {@link Integer} ({@code target}).<br>
         * A blank {@link String} will be converted to a {@code null}
         * {@link Integer}, else the given {@link String} will be converted to
         * it's {@link Integer} representation.
         */
        @Override
        public Integer toTargetType(String string) {
            // Blank text maps to null, so clearing the field clears the model value.
            if (Strings.isBlank(string)) {
                return null;
            }
            // Throws NumberFormatException for text that is not a plain decimal int, e.g. "3.5" or
            // "3000000000". "42" gives 42.
            return Integer.valueOf(string);
        }
    }
}
