/*
 * Lists the view types of the resting ECG analyze activity; each key is the prefix plus the
 * constant name, so Rhythm1xNView gives "ERestingEcgAnalyzeViews.Rhythm1xNView".
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ERestingEcgAnalyzeViews implements ViewType {
	Rhythm1xNView, Rhythm2xNView, Rhythm1x2PView, AverageMxNPlus2View, RhythmMxNPlus2View, MeasurementsView, RemeasureView, RecordingDetailView, PdfView, EtmSportView, VectorEcgView;

	@Override
	public String getKey() {
		return "ERestingEcgAnalyzeViews." + name();
	}

	@Override
	public String getDisplayName() {
		return EnumTranslator.translate(this);
	}
}
