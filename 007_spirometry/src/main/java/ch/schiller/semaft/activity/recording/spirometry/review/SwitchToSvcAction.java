/*
 * Provides a navigation button that switches to the SVC recorder for the same recording. Its
 * handler clears the new-recording flag, locks the work item, and reloads the model from a
 * SpirometryData built from it before navigating.
 */
package ch.schiller.semaft.activity.recording.spirometry.review;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;

public final class SwitchToSvcAction extends ActivityAction {

    public static final String KEY = "SwitchToSvcAction";

    public SwitchToSvcAction(final Navigator navigator, final SemaSpirometryModel dataModel) {
        super(KEY, I18N.translate(SwitchToSvcAction.class,
                KEY + ".Text"), ESchillerIcon.SPIRO_SVC.createIconLabel());
        getStyleClass().add("navigation-action");
        // The navigation target is the only thing that differs from the FVC and MVV switch
        // actions; the flag setting and the model round-trip are the same.
        setEventHandler(e -> {
            dataModel.newRecordingProperty().set(false);
            dataModel.workitemStateLockedProperty().set(true);
            dataModel.fillModelWithSpirometryData(dataModel.fillSpirometryDataWithModel(new SpirometryData()));

            navigator.navigateToActivity(ERecorderActivities.SpirometrySvcRecorder);
        });
    }
}
