/*
 * Lists the activity types of the worklist manager: new workitem and view workitem.
 */
package ch.schiller.semaft.activity.worklist.manager;

import ch.schiller.ui.workflow.ActivityType;

public enum EWorklistManagerActivities implements ActivityType
{
	NewWorkitem,
	ViewWorkitem;
}
