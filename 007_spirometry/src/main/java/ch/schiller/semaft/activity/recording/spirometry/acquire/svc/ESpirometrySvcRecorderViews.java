/*
 * Defines the two view types of the SVC recorder activity; each one supplies a settings key built
 * from its constant name and a translated display name.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire.svc;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ESpirometrySvcRecorderViews implements ViewType {

    SvcView, RecordingDetail;

    @Override
    public String getKey() {
        // The key has the form "ESpirometrySvcRecorderViews.SvcView", and layout settings refer to
        // views by exactly this string.
        return "ESpirometrySvcRecorderViews." + name();
    }

    @Override
    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }
}
