/*
 * Builds the recording reassign activity. On creation it adds a patient view and a worklist view
 * that share one RecordingReassignModel, then a reassign action and a back action, and it points
 * the activity and navigation bars at their layout settings.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

public class RecordingReassignActivity extends Activity<RecordingReassignModel> {

    public RecordingReassignActivity() {
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.SHARE),
                ERecordingReassignActivities.RecordingReassign);
    }

    @Override
    public void onCreate(RecordingReassignModel dataModel, Navigator navigator) {
        super.onCreate(dataModel, navigator);

        // Both views get the same model instance, so a target chosen in one view is what the
        // reassign action sees.
        activityViews.add(new RecordingReassignPatientView(navigator, dataModel));
        activityViews.add(new RecordingReassignWorklistView(navigator, dataModel));

        ReassignAction reassignAction = new ReassignAction(navigator, dataModel);
        // The reassign action stays disabled whenever the model's target visit is null, so a visit
        // must be chosen or added before reassigning.
        bindWhenDisplayed(reassignAction.disabledProperty(), dataModel.targetVisitProperty().isNull());
        activityActions.add(reassignAction);

        activityActions.add(new BackAction(navigator, true));
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return RecordingReassignLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return RecordingReassignLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }
}
