/*
 * Lists the four view types of the visual compare screen, each with a settings key and a
 * translated display name.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum EVisualCompareViews implements ViewType {
    Rhythm1xView(),
    Rhythm2xView(),
    AverageView(),
    SequentialView();

    @Override
    public String getKey() {
        // Keys look like "EVisualCompareViews.AverageView", and the layout defaults store them, so
        // renaming a constant changes its key.
        return "EVisualCompareViews." + this.name();
    }

    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }
}
