/*
 * Names the two views of the export activity and gives each a settings key and a translated
 * display name, both taken from the enum constant.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ERecordingExportViews implements ViewType {
    Export,
	Log;

	@Override
	public String getKey() {
		// The key joins the simple class name and the constant, e.g. "ERecordingExportViews.Log".
		return this.getClass().getSimpleName() + "." + name();
	}

	public String getDisplayName() {
		return EnumTranslator.translate(this);
	}
	
}
