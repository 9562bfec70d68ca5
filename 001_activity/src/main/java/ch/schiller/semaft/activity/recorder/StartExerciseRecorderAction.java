/*
 * Starts an exercise ECG recording. The loading and mandatory-field checks come from the base
 * start action, and this class only picks the ergometer type and navigates. The type comes from
 * which device settings are active, and a selection dialog is shown only when both are active.
 */
package ch.schiller.semaft.activity.recorder;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.ui.EMandatoryRecordingField;
import ch.schiller.semaft.activity.patient.SelectErgoDeviceDialog;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings;
import ch.schiller.semaft.settings.exerciseecg.TreadmillDeviceSettings;
import ch.schiller.semaft.settings.general.MandatoryFieldSettings;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

public final class StartExerciseRecorderAction extends StartRecorderAction {

    public static final String KEY = "StartExerciseRecorderAction";

    public StartExerciseRecorderAction(Navigator navigator, RecorderModel dataModel) {
        super(
            KEY,
            I18N.translate(StartExerciseRecorderAction.class, "StartExerciseRecorderAction.Text"),
            ESchillerIcon.EXERCISE_ECG.createIconLabel(),
            dataModel,
            navigator
        );
        getStyleClass().add("navigation-exerciseecg-action");
    }

    @Override
    protected void startRecording(Navigator navigator, RecorderModel dataModel) {
        // The result is stored before the null check, so a null result also clears any exercise
        // type set earlier.
        dataModel.exerciseTypeProperty().set(getExerciseType());

        // Null means no device type was determined, for example when neither device is active; the
        // action then stays on the current activity.
        if (dataModel.exerciseTypeProperty().get() == null) {
            return;
        }

        navigator.navigateToActivity(ERecorderActivities.ExerciseRecorder);
    }

    @Override
    protected List<EMandatoryRecordingField> getMandatoryFields() {
        // The exercise-specific list of mandatory fields is read from the settings each time the
        // action runs.
        return MandatoryFieldSettings.EXERCISE_FIELDS.get().getValues(EMandatoryRecordingField.class);
    }

    private EExerciseType getExerciseType() {
        // Both active: the user chooses. Only one active: that type is used without a dialog, e.g.
        // bicycle on and treadmill off gives Bicycle. Neither active: falls through to null.
        if (BicycleDeviceSettings.ACTIVE.get() && TreadmillDeviceSettings.ACTIVE.get()) {
            return new SelectErgoDeviceDialog().getType();
        } else if (BicycleDeviceSettings.ACTIVE.get() && !TreadmillDeviceSettings.ACTIVE.get()) {
            return EExerciseType.Bicycle;
        } else if (TreadmillDeviceSettings.ACTIVE.get() && !BicycleDeviceSettings.ACTIVE.get()) {
            return EExerciseType.Treadmill;
        }

        return null;
    }
}
