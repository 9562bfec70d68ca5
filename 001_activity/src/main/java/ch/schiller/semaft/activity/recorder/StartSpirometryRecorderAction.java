/*
 * Starts a spirometry recording. It relies on the base class to resolve the patient and visit and
 * to check the mandatory fields, and then it opens the spirometry recorder activity.
 */
package ch.schiller.semaft.activity.recorder;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.ui.EMandatoryRecordingField;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.settings.general.MandatoryFieldSettings;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

public final class StartSpirometryRecorderAction extends StartRecorderAction {

    public static final String KEY = "StartSpirometryRecorderAction";

    public StartSpirometryRecorderAction(Navigator navigator, RecorderModel dataModel) {
        super(
            KEY,
            I18N.translate(StartSpirometryRecorderAction.class, "StartSpirometryRecorderAction.Text"),
            ESchillerIcon.SPIROMETRY.createIconLabel(),
            dataModel,
            navigator
        );
        getStyleClass().add("navigation-spirometry-action");
    }

    @Override
    protected void startRecording(Navigator navigator, RecorderModel model) {
        // Navigation is the only step; the model is already prepared by the base class checks.
        navigator.navigateToActivity(ERecorderActivities.SpirometryRecorder);
    }

    @Override
    protected List<EMandatoryRecordingField> getMandatoryFields() {
        // Uses the spirometry-specific mandatory field list, read from the settings each time a
        // start is attempted.
        return MandatoryFieldSettings.SPIROMETRY_FIELDS.get().getValues(EMandatoryRecordingField.class);
    }
}
