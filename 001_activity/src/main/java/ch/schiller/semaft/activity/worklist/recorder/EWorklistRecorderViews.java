/*
 * Names the single view of the worklist recorder activity, keyed as "EWorklistSearchViews." plus
 * the constant name, e.g. "EWorklistSearchViews.WorklistSearch".
 */
package ch.schiller.semaft.activity.worklist.recorder;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum EWorklistRecorderViews implements ViewType {
    WorklistSearch;

    @Override
    public String getKey() {
        return "EWorklistSearchViews." + name();
    }

    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }
}
