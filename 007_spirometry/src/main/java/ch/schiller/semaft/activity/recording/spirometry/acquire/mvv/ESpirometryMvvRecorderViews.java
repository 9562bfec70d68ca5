package ch.schiller.semaft.activity.recording.spirometry.acquire.mvv;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

/**
 * Defines all views used in the <em>SpirometryMvvRecorderActivity</em>. The <em>Views</em> are defined in the order they
 * should be displayed.
 */
public enum ESpirometryMvvRecorderViews implements ViewType {
    /** The view letting the user acquire spirometric raw data. */
    MvvView,
    /** A view to display acquired data in a more compact way. */
    RecordingDetail;

    @Override
    public String getKey() {
        // The key is the type prefix plus the enum name, e.g. ESpirometryMvvRecorderViews.MvvView;
        // the layout settings refer to views by this key.
        return "ESpirometryMvvRecorderViews." + this.name();
    }

    @Override
    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }
}
