/*
 * Asks the user for patient values that are still missing, with one labelled input row per missing
 * field, in the order given. The date of birth, height and weight inputs share one
 * ValidationSupport, while gender and ethnicity use enum choice boxes. The date format and the
 * height and weight units come from the regional settings, both when the rows are built and when
 * the values are read back. After the dialog is shown, getMissingValues converts whatever the user
 * entered into typed values keyed by field.
 */
package ch.schiller.semaft.activity.patient.searchpatient;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.fx.components.HeightTextField;
import ch.schiller.fx.components.WeightTextField;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.fx.components.converter.HeightConverter;
import ch.schiller.fx.components.converter.LocalDateConverter;
import ch.schiller.fx.components.converter.WeightConverter;
import ch.schiller.fx.components.datetime.DateTextField;
import ch.schiller.recording.ui.EMandatoryRecordingField;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.UIUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import org.controlsfx.validation.ValidationSupport;

public class PatientDataIncompleteDialog extends FTDialog {

    /**
     * Passed to the date, height and weight fields. The two choice boxes are created without it.
     */
    private final ValidationSupport validationSupport = new ValidationSupport();
    private final DateTextField dateOfBirthField = new DateTextField(validationSupport, false);
    private final EnumChoiceBox<EGender>   genderBox   = new EnumChoiceBox<>(EGender.class, true, null, null);
    private final EnumChoiceBox<EEthnicity> ethnicityBox = new EnumChoiceBox<>(EEthnicity.class, true, null, null);
    private final HeightTextField heightField = new HeightTextField(validationSupport);
    private final WeightTextField weightField = new WeightTextField(validationSupport);

    public PatientDataIncompleteDialog(List<EMandatoryRecordingField> missingFields)
    {
        super(I18N.translate(PatientDataIncompleteDialog.class, "PatientDataIncompleteDialog.PatientDataIncompleteDialog.Title"),
              null, Alert.AlertType.WARNING, "PatientDataIncompleteDialog");

        // An empty list would produce a dialog with no inputs, so it is rejected before any layout
        // work.
        if (missingFields.isEmpty())
            throw new IllegalArgumentException("The dialog can only be showed if at least one field's data is missing");

        GridPane grid = new GridPane();
        grid.getStyleClass().add("recording-details-view");
        // The label column gets Priority.NEVER and the input column Priority.ALWAYS.
        grid.getColumnConstraints().addAll(UIUtils.newColConstraint(Priority.NEVER),   
                                           UIUtils.newColConstraint(Priority.ALWAYS));

        // Rows are numbered by position in the list. With [Gender, Height], gender goes in row 0
        // and height in row 1, whatever their enum order.
        int rowIdx = 0;
        for (EMandatoryRecordingField missing : missingFields) {
            addFieldToGrid(grid, missing, rowIdx++);
        }

        getDialogPane().setContent(grid);
        addButton(new ButtonType(I18N.translate(PatientDataIncompleteDialog.class, "PatientDataIncompleteDialog.Ok.Text"), ButtonBar.ButtonData.OK_DONE), "OkButton");
    }

    private void addFieldToGrid(GridPane grid, EMandatoryRecordingField field, int rowIdx)
    {
        // Each case only configures and places a field that was created along with the dialog.
        // Fields whose case is never reached stay unattached and empty.
        switch (field) {
            case DateOfBirth:
                dateOfBirthField.setId("BirthdateTextField");
                // The date format is copied from the regional setting when the row is built, and
                // getMissingValues parses with the same setting.
                dateOfBirthField.dateFormatProperty().set(SemaRegionalSettings.DATE_FORMAT.get());
                grid.addRow(rowIdx, new Label(I18N.translate(PatientDataIncompleteDialog.class, "PatientDataIncompleteDialog.DateOfBirth.Text")),
                                    dateOfBirthField);
                break;
            case Gender :
                genderBox.setId("GenderChoiceBox");
                grid.addRow(rowIdx, new Label(I18N.translate(PatientDataIncompleteDialog.class, "PatientDataIncompleteDialog.Gender.Text")),
                                    genderBox);
                break;
            case Ethnicity:
                ethnicityBox.setId("EthnicityChoiceBox");
                grid.addRow(rowIdx, new Label(I18N.translate(PatientDataIncompleteDialog.class, "PatientDataIncompleteDialog.Ethnicity.Text")), 
                                    ethnicityBox);
                break;
            case Height:
                heightField.setId("HeightTextField");
                heightField.heightUnitProperty().set(SemaRegionalSettings.HEIGHT_UNIT.get());
                // The label text takes the translated unit name as a parameter, so the user sees
                // which unit to type in.
                grid.addRow(rowIdx, new Label(I18N.translate(PatientDataIncompleteDialog.class, "PatientDataIncompleteDialog.Height.Text", EnumTranslator.translate(SemaRegionalSettings.HEIGHT_UNIT.get()))),
                                    heightField);
                break;
            case Weight:
                weightField.setId("WeightTextField");
                weightField.weightUnitProperty().set(SemaRegionalSettings.WEIGHT_UNIT.get());
                grid.addRow(rowIdx, new Label(I18N.translate(PatientDataIncompleteDialog.class, "PatientDataIncompleteDialog.Weight.Text", EnumTranslator.translate(SemaRegionalSettings.WEIGHT_UNIT.get()))),
                                    weightField);
                break;
            // Reached only by an enum constant that the cases above do not handle, and it makes
            // the constructor fail.
            default : throw new IllegalStateException("Unknown field: " + field.name());
        }
    }

    /**
     * Returns only fields that have a usable value. Fields that were never shown, blank text, and
     * Undefined or unset choices are left out, so the map can be smaller than the list given to
     * the constructor, or empty. EnumMap keeps the keys in enum declaration order.
     */
    public Map<EMandatoryRecordingField, Object> getMissingValues()
    {
        Map<EMandatoryRecordingField, Object> missing = new EnumMap<>(EMandatoryRecordingField.class);

        // Presence is tested on the validated value, but the stored LocalDate is parsed again from
        // the raw text with the regional date format.
        if (dateOfBirthField.validatedValueProperty().get() != null) {
            missing.put(EMandatoryRecordingField.DateOfBirth, new LocalDateConverter(SemaRegionalSettings.DATE_FORMAT, false, true).fromString(dateOfBirthField.textProperty().get()));
        }
        // Undefined counts as not entered, just like null.
        if (genderBox.valueProperty().get() != EGender.Undefined && genderBox.valueProperty().get() != null) {
            missing.put(EMandatoryRecordingField.Gender, genderBox.valueProperty().get());
        }
        if (ethnicityBox.valueProperty().get() != EEthnicity.Undefined && ethnicityBox.valueProperty().get() != null) {
            missing.put(EMandatoryRecordingField.Ethnicity, ethnicityBox.valueProperty().get());
        }
        // Only non-blank validated text is converted, using the same regional unit the field was
        // given when its row was built.
        if (Strings.isNotBlank(heightField.validatedTextProperty().get())) {
            missing.put(EMandatoryRecordingField.Height, new HeightConverter(SemaRegionalSettings.HEIGHT_UNIT).fromString(heightField.validatedTextProperty().get()));
        }
        if (Strings.isNotBlank(weightField.validatedTextProperty().get())) {
            missing.put(EMandatoryRecordingField.Weight, new WeightConverter(SemaRegionalSettings.WEIGHT_UNIT).fromString(weightField.validatedTextProperty().get()));
        }

        return missing;
    }
}
