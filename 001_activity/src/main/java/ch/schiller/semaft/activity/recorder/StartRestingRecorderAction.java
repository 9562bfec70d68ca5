/*
 * Starts a resting ECG recording. After the base class has loaded the patient and visit and
 * checked the mandatory fields, it only navigates to the resting recorder activity.
 */
package ch.schiller.semaft.activity.recorder;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.ui.EMandatoryRecordingField;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.settings.general.MandatoryFieldSettings;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

public final class StartRestingRecorderAction extends StartRecorderAction {

    public static final String KEY = "StartRestingRecorderAction";

    public StartRestingRecorderAction(Navigator navigator, RecorderModel dataModel) {
        super(
            KEY,
            I18N.translate(StartRestingRecorderAction.class, "StartRestingRecorderAction.Text"),
            ESchillerIcon.ECG_RECORDER.createIconLabel(),
            dataModel,
            navigator
        );
        getStyleClass().add("navigation-restingecg-action");
    }

    @Override
    protected void startRecording(Navigator navigator, RecorderModel model) {
        // No extra setup is needed beyond what the base class put into the model.
        navigator.navigateToActivity(ERecorderActivities.RestingRecorder);
    }

    @Override
    protected List<EMandatoryRecordingField> getMandatoryFields() {
        // Uses the resting-specific mandatory field list from the settings.
        return MandatoryFieldSettings.RESTING_FIELDS.get().getValues(EMandatoryRecordingField.class);
    }
}
