package ch.schiller.semaft.activity.importexport.imp;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

/**
 * The views of the recording import activity, twin of ERecordingExportViews.
 */
public enum ERecordingImportViews implements ViewType {
    Import,
	Log;

	@Override
	public String getKey() {
		return this.getClass().getSimpleName() + "." + name();
	}

	public String getDisplayName() {
		return EnumTranslator.translate(this);
	}
}
