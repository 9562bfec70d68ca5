/*
 * Identifies the two patient activities: editing an existing patient and creating a new one.
 */
package ch.schiller.semaft.activity.patient;

import ch.schiller.ui.workflow.ActivityType;

public enum EPatientActivities implements ActivityType {
    EditPatient, NewPatient
}
