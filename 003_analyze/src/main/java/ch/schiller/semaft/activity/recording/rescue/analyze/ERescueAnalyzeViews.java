/*
 * The constants list the analysis views. Each key joins the enum's simple name and the constant's
 * name, e.g. "ERescueAnalyzeViews.PdfView".
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ERescueAnalyzeViews implements ViewType
{
	CCAnalysisView, AedOverviewView, AedWaveformView, EventView, VitalSignsView, RecordingDetailView, PdfView;

	@Override
	public String getKey()
	{
		return ERescueAnalyzeViews.class.getSimpleName() + '.' + name();
	}

	@Override
	public String getDisplayName()
	{
		return EnumTranslator.translate(this);
	}

}
