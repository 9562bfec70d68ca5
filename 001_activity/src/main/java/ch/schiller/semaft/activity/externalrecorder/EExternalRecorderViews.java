/*
 * Defines the single view type of the external recorder activity, keyed as
 * "EExternalRecorderViews.RecorderView" and shown under its translated enum name.
 */
package ch.schiller.semaft.activity.externalrecorder;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum EExternalRecorderViews implements ViewType {
    RecorderView;

    @Override
    public String getKey() {
        return "EExternalRecorderViews." + name();//$NON-NLS-1$
    }

    @Override
    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }
}
