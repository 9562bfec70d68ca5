/*
 * Builds the grid form for the advanced recording search on top of the basic recording search
 * pane, which it sets up with the default dynamic field type and resting ECG as the recording
 * type. Each control added here is bound both ways to a model property, so editing a control
 * changes the model and loading or clearing a search in the model updates the control. The
 * constructor lays out a row of date and recording-type labels, a row of matching inputs, a gap, a
 * row of labels and a row of inputs for state, validation, category and algorithm, and another
 * gap. It then adds one panel per dynamic and measurement field model already in the model, and
 * the two add buttons below.
 */
package ch.schiller.semaft.activity.recordingsearch.advancedsearch;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.commons.I18N;
import ch.schiller.commons.TranslatedEnumComparator;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.combobox.CheckComboBox;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.semaft.activity.recordingsearch.BasicRecordingSearchPane;
import ch.schiller.semaft.activity.recordingsearch.DynamicFieldBoxModel;
import ch.schiller.semaft.activity.recordingsearch.MeasurementFieldBoxModel;
import ch.schiller.semaft.settings.search.custom.ECategory;
import ch.schiller.semaft.settings.search.custom.EChoiceState;
import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.semaft.settings.search.custom.EDynamicFieldType;
import ch.schiller.ui.UIUtils;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.scene.control.Label;

public final class AdvancedRecordingSearchPane extends BasicRecordingSearchPane<AdvancedRecordingSearchModel> {

    public AdvancedRecordingSearchPane(final AdvancedRecordingSearchModel searchModel,
                                       final EDateType defaultDateType, final EDateType... supportedDateTypes) {
        super(searchModel, EDynamicFieldType.Default, ERecordingType.RestingECG, defaultDateType, supportedDateTypes);
        setId("AdvancedRecordingSearchPane");
        final CheckComboBox<ERecordingState> recordingStateBox = createRecordingStateField();
        final EnumChoiceBox<EChoiceState> validationStateBox = createValidationStateField();
        final EnumChoiceBox<ECategory> interpretationCategoryBox = createInterpretationCategoryField();
        final EnumChoiceBox<EInterpretationAlgorithm> interpretationAlgorithmBox = createInterpretationAlgorithmField();
        final CheckComboBox<ERecordingType> recordingTypeBox = createRecordingTypeField();

        final Label recordingStateLabel = new Label(
                I18N.translate(AdvancedRecordingSearchPane.class, "AdvancedRecordingSearchPane.RecordingState"));
        final Label validationStateLabel = new Label(
                I18N.translate(AdvancedRecordingSearchPane.class, "AdvancedRecordingSearchPane.ValidationState"));
        final Label interpretationCategoryLabel = new Label(
                I18N.translate(AdvancedRecordingSearchPane.class, "AdvancedRecordingSearchPane.InterpretationCategory"));
        final Label interpretationAlgorithmLabel = new Label(
                I18N.translate(AdvancedRecordingSearchPane.class, "AdvancedRecordingSearchPane.InterpretationAlgorithm"));
        final Label recordingTypeLabel = new Label(
                I18N.translate(AdvancedRecordingSearchPane.class, "AdvancedRecordingSearchPane.RecordingType"));

        // Labels for different date modes share cells: from, hours and minutes all sit at column 2
        // or 4. nextCriteriaIndex only advances on the last add of each row, which moves the next
        // add to a new row.
        add(dateLabel, 0, nextCriteriaIndex, 2, 1);
        add(fromLabel, 2, nextCriteriaIndex, 2, 1);
        add(toLabel, 4, nextCriteriaIndex, 2, 1);
        add(hoursLabel, 2, nextCriteriaIndex, 2, 1);
        add(minutesLabel, 4, nextCriteriaIndex, 2, 1);
        add(recordingTypeLabel, 6, nextCriteriaIndex++, 2, 1);

        // The inputs for the date modes overlap the same way; for example xDaysBackField and
        // todayPicker span columns 2 to 5, covering both the from and to pickers.
        add(dateTypeBox, 0, nextCriteriaIndex, 2, 1);
        add(fromDatePicker, 2, nextCriteriaIndex, 1, 1);
        add(fromTimePicker, 3, nextCriteriaIndex, 1, 1);
        add(xDaysBackField, 2, nextCriteriaIndex, 4, 1);
        add(xHoursBackField, 2, nextCriteriaIndex, 2, 1);
        add(xMinutesBackField, 4, nextCriteriaIndex, 2, 1);
        add(todayPicker, 2, nextCriteriaIndex, 4, 1);
        add(toDatePicker, 4, nextCriteriaIndex, 1, 1);
        add(toTimePicker, 5, nextCriteriaIndex, 1, 1);
        add(recordingTypeBox, 6, nextCriteriaIndex++, 2, 1);

        // A gap row separates the date block from the interpretation criteria; another follows at
        // the end.
        addRow(nextCriteriaIndex++, createGapPane());
        add(recordingStateLabel, 0, nextCriteriaIndex, 2, 1);
        add(validationStateLabel, 2, nextCriteriaIndex, 2, 1);
        add(interpretationCategoryLabel, 4, nextCriteriaIndex, 2, 1);
        add(interpretationAlgorithmLabel, 6, nextCriteriaIndex++, 2, 1);

        add(recordingStateBox, 0, nextCriteriaIndex, 2, 1);
        add(validationStateBox, 2, nextCriteriaIndex, 2, 1);
        add(interpretationCategoryBox, 4, nextCriteriaIndex, 2, 1);
        add(interpretationAlgorithmBox, 6, nextCriteriaIndex++, 2, 1);

        addRow(nextCriteriaIndex++, createGapPane());
    
        // Recreates panels for dynamic and measurement criteria the model already holds, such as
        // those restored from a saved search.
        for (final DynamicFieldBoxModel model : searchModel.getDynamicFieldModels()) {
            createDynamicCriteriaPanel(model);
        }
        for (final MeasurementFieldBoxModel model : searchModel.getMeasurementFieldModels()) {
            createMeasurementCriteriaPanel(model);
        }
        // A fixed row index of 10000 keeps the add buttons below all criteria rows, as long as
        // fewer rows than that are ever used.
        add(addRecordingCriteria, 0, 10000, 2, 1);
        add(addMeasurementCriteria, 2, 10000, 2, 1);

        // One constraint for each of the eight columns 0 to 7 used above; the values add up to
        // 10+10+15*4+10+10 = 100.
        getColumnConstraints().addAll(UIUtils.newColConstraint(10), UIUtils.newColConstraint(10),
                UIUtils.newColConstraint(15), UIUtils.newColConstraint(15), UIUtils.newColConstraint(15),
                UIUtils.newColConstraint(15), UIUtils.newColConstraint(10), UIUtils.newColConstraint(10));
    }

    /**
     * Offers every recording state, shown through the enum converter and sorted by translated
     * text. The selection is kept in step with the model's recording state list, which
     * buildConditions turns into an OR group.
     */
    private CheckComboBox<ERecordingState> createRecordingStateField() {
        final CheckComboBox<ERecordingState> box = new CheckComboBox<>();
        box.setId("RecordingStateComboBox");
        box.getItems().addAll(ERecordingState.values());
        box.setConverter(new EnumStringConverter<>(ERecordingState.class));

        // sort list by text value
        FXCollections.sort(box.getItems(), new TranslatedEnumComparator());
        // The binding is on the selected items, not on the option list, so the sorting above has
        // no effect on the model.
        Bindings.bindContentBidirectional(box.getSelectedItems(), searchModel.recordingStatesProperty());
        return box;
    }

    /**
     * Same pattern as the state field, but bound to the recording type list owned by the base
     * model.
     */
    private CheckComboBox<ERecordingType> createRecordingTypeField() {
        final CheckComboBox<ERecordingType> box = new CheckComboBox<>();
        box.setId("RecordingTypeChoiceBox");
        box.getItems().addAll(ERecordingType.values());
        box.setConverter(new EnumStringConverter<>(ERecordingType.class));
        // sort list by text value
        FXCollections.sort(box.getItems(), new TranslatedEnumComparator());
        Bindings.bindContentBidirectional(box.getSelectedItems(), searchModel.getRecordingTypes());
        return box;
    }

    /**
     * The value is bound both ways to the model's validation state, where null yields no
     * validation condition.
     */
    private EnumChoiceBox<EChoiceState> createValidationStateField() {
        final EnumChoiceBox<EChoiceState> box = new EnumChoiceBox<>(EChoiceState.class, true, EnumChoiceBox.ANY_OPTION,
                null);
        box.setId("ValidationStateChoiceBox");
        box.valueProperty().bindBidirectional(searchModel.validationStateProperty());
        return box;
    }

    /**
     * Bound to the model's category; null means no category condition, Normal selects exactly
     * Normal, any other value selects non-Normal.
     */
    private EnumChoiceBox<ECategory> createInterpretationCategoryField() {
        final EnumChoiceBox<ECategory> box = new EnumChoiceBox<>(ECategory.class, true, EnumChoiceBox.ANY_OPTION,
                null);
        box.setId("InterpretationCategoryChoiceBox");
        box.valueProperty().bindBidirectional(searchModel.categoryProperty());
        return box;
    }

    /**
     * Bound to the model's algorithm, which buildConditions matches by constant name.
     */
    private EnumChoiceBox<EInterpretationAlgorithm> createInterpretationAlgorithmField() {
        final EnumChoiceBox<EInterpretationAlgorithm> box = new EnumChoiceBox<>(EInterpretationAlgorithm.class,
                true, EnumChoiceBox.ANY_OPTION, null);
        box.setId("InterpretationAlgorithmChoiceBox");
        box.valueProperty().bindBidirectional(searchModel.algorithmProperty());
        return box;
    }
}
