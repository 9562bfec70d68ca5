/*
 * Declares the single activity type for reassigning recordings.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.ui.workflow.ActivityType;

public enum ERecordingReassignActivities implements ActivityType {
    RecordingReassign;
}
