/*
 * The five views of the rhythm ECG review. Each key is the prefix plus the constant name, e.g.
 * "ERhythmReviewViews.EventView", and display names come from EnumTranslator.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.review;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ERhythmReviewViews implements ViewType {
	Rhythm1xNView,
	Rhythm2xNView,
	RhythmView,
	RecordingDetailView,
	EventView;

	@Override
	public String getKey() {
		return "ERhythmReviewViews." + name();
	}

	@Override
	public String getDisplayName() {
		return EnumTranslator.translate(this);
	}
}
