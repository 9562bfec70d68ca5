/*
 * Defines the four views of the SaEcg analyze activity, each giving a settings key and a
 * translated display name.
 */
package ch.schiller.semaft.activity.recording.saecg.analyze;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ESaEcgAnalyzeViews implements ViewType
{
	SummaryView,
	AverageView,
	RecordingDetailView,
	PdfView,
	;

	@Override
	public String getKey()
	{
		// Keys take the form "ESaEcgAnalyzeViews.SummaryView", and the layout defaults refer to
		// views by this exact string.
		return "ESaEcgAnalyzeViews." + this.name();
	}

	@Override
	public String getDisplayName()
	{
		return EnumTranslator.translate(this);
	}
}
