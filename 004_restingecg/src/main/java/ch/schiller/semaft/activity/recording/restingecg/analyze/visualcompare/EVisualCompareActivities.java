/*
 * Single activity type that identifies the visual compare workflow activity.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare;

import ch.schiller.ui.workflow.ActivityType;

public enum EVisualCompareActivities implements ActivityType {
    VisualCompare;

}
