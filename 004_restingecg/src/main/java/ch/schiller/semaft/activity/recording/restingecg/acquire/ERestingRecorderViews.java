/*
 * Lists the recorder views of the resting ECG activity and gives each its lookup key and
 * translated display name.
 */
package ch.schiller.semaft.activity.recording.restingecg.acquire;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ERestingRecorderViews
    implements ViewType
{
    HookupView,
    Recording1xView, Recording2xView, Recording4xView, Recording1x3View,
    RecordingDetail;

    @Override
    public String getKey()
    {
        // Recording2xView uses the generic recording view key
        return this == Recording2xView ? "ERestingRecorderViews.RecordingView" : "ERestingRecorderViews." + name();
    }

    /**
     * Translation is handed to EnumTranslator for each constant.
     */
    public String getDisplayName()
    {
        return EnumTranslator.translate( this );
    }

}
