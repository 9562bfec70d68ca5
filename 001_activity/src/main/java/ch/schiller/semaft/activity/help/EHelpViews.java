/*
 * Help activity view types whose keys are the constant name prefixed with "EHelpViews."; display
 * names are translated.
 */
package ch.schiller.semaft.activity.help;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum EHelpViews implements ViewType {
	Logging,
	About,
	Support;

	@Override
	public String getKey() {
		return "EHelpViews." + name();
	}

	public String getDisplayName() {
		return EnumTranslator.translate(this);
	}
}
