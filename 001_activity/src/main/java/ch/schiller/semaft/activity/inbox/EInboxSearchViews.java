/*
 * Defines the single view of the inbox search activity; its key joins the enum's simple name and
 * constant name, giving EInboxSearchViews.InboxSearch.
 */
package ch.schiller.semaft.activity.inbox;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

/**
 * All views belonging to inbox search activity.
 */
public enum EInboxSearchViews implements ViewType {
	InboxSearch;

	@Override
	public String getKey() {
		return EInboxSearchViews.class.getSimpleName() + '.' + name();
	}

	public String getDisplayName() {
		return EnumTranslator.translate(this);
	}
}
