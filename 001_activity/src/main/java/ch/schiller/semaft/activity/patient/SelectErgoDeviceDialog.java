/*
 * Modal confirmation dialog that asks the user to choose a treadmill or a bicycle for the exercise
 * test and turns the button that was clicked into an EExerciseType.
 */
package ch.schiller.semaft.activity.patient;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ui.FTDialog;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

public final class SelectErgoDeviceDialog extends FTDialog {
    /**
     * getType matches the clicked button by reference, so these two exact ButtonType instances
     * must be the ones added to the dialog.
     */
    private final ButtonType bike;
    private final ButtonType treadmill = new ButtonType(EnumTranslator.translate(EExerciseType.Treadmill));

    public SelectErgoDeviceDialog() {
        super(
                I18N.translate(SelectErgoDeviceDialog.class, "SelectErgoDeviceDialog.Title"),
                I18N.translate(SelectErgoDeviceDialog.class, "SelectErgoDeviceDialog.Message"),
                Alert.AlertType.CONFIRMATION,
                "SelectErgoDeviceDialog");
        bike = new ButtonType(EnumTranslator.translate(EExerciseType.Bicycle));

        addButton(treadmill, "TreadmillButton");
        addButton(bike, "BikeButton");
        addButton(new ButtonType(I18N.translate(SelectErgoDeviceDialog.class, "SelectErgoDeviceDialog.Cancel"),
                ButtonBar.ButtonData.CANCEL_CLOSE), "CancelButton");
    }

    /**
     * Blocks in showAndWait until the dialog closes. It returns Treadmill or Bicycle for those
     * buttons, and null for Cancel or when the window is closed.
     */
    public EExerciseType getType() {
        final Optional<ButtonType> answer = showAndWait();
        if (answer.filter(b -> b == treadmill).isPresent()) {
            return EExerciseType.Treadmill;
        } else if (answer.filter(b -> b == bike).isPresent()) {
            return EExerciseType.Bicycle;
        } else { // Cancel or X btn
            return null;
        }
    }
}
