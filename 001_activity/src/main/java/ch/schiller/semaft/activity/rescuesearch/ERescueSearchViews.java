/*
 * Defines the single rescue search view type, whose key and translated display name both derive
 * from the constant's name.
 */
package ch.schiller.semaft.activity.rescuesearch;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ERescueSearchViews implements ViewType
{
	RescueSearch;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getKey()
	{
		return "EInboxSearchViews." + name();
	}

	public String getDisplayName()
	{
		return EnumTranslator.translate(this);
	}
}
