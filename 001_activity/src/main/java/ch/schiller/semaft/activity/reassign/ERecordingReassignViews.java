/*
 * View types for reassigning a recording to a patient or to a work item; each key puts
 * "ERecordingReassignViews." in front of the constant name.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ERecordingReassignViews implements ViewType {
    ReassignToPatient,
    ReassignToWorkitem;

    @Override
    public String getKey() {
        return "ERecordingReassignViews." + name();
    }

    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }

}
