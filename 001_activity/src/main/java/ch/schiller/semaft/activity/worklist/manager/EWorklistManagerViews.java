/*
 * Worklist manager view types; Worklist has the key EWorklistManagerViews.Worklist, and display
 * names come from the enum translator.
 */
package ch.schiller.semaft.activity.worklist.manager;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum EWorklistManagerViews implements ViewType
{
	Worklist,
	NewWorkitem,
	ViewWorkitem;

    @Override
    public String getKey()
    {
        return "EWorklistManagerViews." + this.name();
    }

    public String getDisplayName()
    {
        return EnumTranslator.translate(this);
    }	
}
