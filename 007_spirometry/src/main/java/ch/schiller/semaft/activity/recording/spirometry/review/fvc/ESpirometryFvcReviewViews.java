/*
 * Identifies the two views of the FVC review activity; a constant's key joins the enum's simple
 * name and constant name, e.g. ESpirometryFvcReviewViews.FvcView.
 */
package ch.schiller.semaft.activity.recording.spirometry.review.fvc;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ESpirometryFvcReviewViews implements ViewType {
    FvcView,
    RecordingDetailView;

    @Override
    public String getKey() {
        return this.getClass().getSimpleName() + "." + this.name();
    }

    @Override
    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }
}
