/*
 * Lists the two views of the MVV review, each keyed by the enum name behind a fixed prefix and
 * shown under a translated name.
 */
package ch.schiller.semaft.activity.recording.spirometry.review.mvv;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ESpirometryMvvReviewViews implements ViewType {

    MvvView,
    RecordingDetailView,
    ;

    @Override
    public String getKey() {
        return "ESpirometryMvvReviewViews." + name();
    }

    @Override
    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }
}
