/*
 * Sets up the worklist manager activity on creation: a patient info node, four actions and the
 * worklist view, all wired to one WorklistManagerModel. The info node and the view, cancel and
 * finish actions follow the model's selected workitem through bindWhenDisplayed. Cancel and finish
 * receive the model's own workitem list, so a confirmed change removes the item from the model.
 * Bar layouts come from WorklistManagerLayoutSettings.
 */
package ch.schiller.semaft.activity.worklist.manager;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.PatientInfoNode;
import ch.schiller.semaft.activity.worklist.manager.newworkitem.NewWorkitemAction;
import ch.schiller.semaft.activity.worklist.manager.viewworkitem.ViewWorkitemAction;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

public final class WorklistManagerActivity extends Activity<WorklistManagerModel>
{
	public WorklistManagerActivity()
	{
		super(ESchillerIcon.TASKS.createIconLabel(), EInitialActivity.WorklistManager);
	}

	@Override
	protected void onCreate(WorklistManagerModel dataModel, Navigator navigator)
	{
		super.onCreate(dataModel, navigator);

		// InfoNode
		PatientInfoNode patientInfoNode = new PatientInfoNode(dataModel);
		// The info node is visible only while a workitem is selected; the model fills its patient
		// fields from that selection.
		bindWhenDisplayed(patientInfoNode.visibleProperty(), getDataModel().selectedWorkitemProperty().isNotNull());
		register(patientInfoNode);
		infoNode.set(patientInfoNode);
		
		// Actions
		activityActions.add(new NewWorkitemAction(navigator));
		// This same instance is passed to WorklistManagerView below, so the view and the activity
		// bar share one action and its selection binding.
		final ViewWorkitemAction view = new ViewWorkitemAction(navigator, dataModel.getWorkitems());
		bindWhenDisplayed(view.selectedWorkitemProperty(), dataModel.selectedWorkitemProperty());
		activityActions.add(view);
		
		// The list passed here is the model's instance, not a copy made by this code.
		final ChangeWorkitemStateAction cancel = ChangeWorkitemStateAction.createCancelAction(dataModel.getWorkitems());
		bindWhenDisplayed(cancel.selectedWorkitemProperty(), dataModel.selectedWorkitemProperty());
		activityActions.add(cancel);
		
		final ChangeWorkitemStateAction finish = ChangeWorkitemStateAction.createFinishAction(dataModel.getWorkitems());
		bindWhenDisplayed(finish.selectedWorkitemProperty(), dataModel.selectedWorkitemProperty());
		activityActions.add(finish);
		
		// Views
		activityViews.add(new WorklistManagerView(dataModel, navigator, view));
	}
	
	@Override
	public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting()
	{
		return WorklistManagerLayoutSettings.ACTIVITYBAR_LAYOUT;
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting()
	{
		return WorklistManagerLayoutSettings.NAVIGATIONBAR_LAYOUT;
	}	
}
