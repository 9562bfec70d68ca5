/*
 * Names the three FVC recorder views; each key joins class and constant name, e.g.
 * "ESpirometryFvcRecorderViews.IncentiveView", and display names are translated.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire.fvc;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ESpirometryFvcRecorderViews implements ViewType {

	FvcView,
	IncentiveView,
	RecordingDetail;

	@Override
	public String getKey() {
		return this.getClass().getSimpleName() + "." + name();
	}

	@Override
	public String getDisplayName() {
		return EnumTranslator.translate(this);
	}

}
