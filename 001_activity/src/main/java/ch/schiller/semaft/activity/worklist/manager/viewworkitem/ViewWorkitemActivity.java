/*
 * Screen for viewing and editing one workitem, built on a FullWorkitemModel that tracks unsaved
 * changes. onCreate wires a patient info header, the detail view, a back action and a save action
 * whose enabled state follows the model's dirty binding. Saving, through the button or through
 * saveChanges, goes through WorkitemUpdater; the bar layouts come from ViewWorkitemLayoutSettings.
 */
package ch.schiller.semaft.activity.worklist.manager.viewworkitem;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.PatientInfoNode;
import ch.schiller.recording.model.FullWorkitemModel;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.worklist.manager.EWorklistManagerActivities;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Navigator;

public final class ViewWorkitemActivity extends DirtyActivity<FullWorkitemModel> {
	public ViewWorkitemActivity() {
		super(ESchillerIcon.WORKITEM_DETAIL.createIconLabel(), EWorklistManagerActivities.ViewWorkitem);
	}

	@Override
	protected void onCreate(FullWorkitemModel dataModel, Navigator navigator) {
		// The superclass setup runs first, before the nodes, views and actions are added.
		super.onCreate(dataModel, navigator);
		PatientInfoNode patientInfoNode = new PatientInfoNode(dataModel);
		register(patientInfoNode);
		infoNode.set(patientInfoNode);
		activityViews.add(new ViewWorkitemView(dataModel, navigator));
		activityActions.add(new BackAction(navigator, true));
		UpdateWorkitemAction updateAction = new UpdateWorkitemAction(dataModel, navigator);
		// The save button is enabled only while the model has unsaved changes; bindWhenDisplayed
		// ties this binding to the activity being shown.
		bindWhenDisplayed(updateAction.disabledProperty(), dataModel.dirtyBinding().not());
		activityActions.add(updateAction);
	}

	@Override
	public void saveChanges() {
		// Performs the same update as the save button but ignores its boolean result and does not
		// navigate.
		new WorkitemUpdater().updateWorkitem(getDataModel());
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
		return ViewWorkitemLayoutSettings.ACTIVITYBAR_LAYOUT;
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
		return ViewWorkitemLayoutSettings.NAVIGATIONBAR_LAYOUT;
	}
}
