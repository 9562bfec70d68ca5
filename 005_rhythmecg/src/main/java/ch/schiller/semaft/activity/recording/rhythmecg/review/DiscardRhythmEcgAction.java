package ch.schiller.semaft.activity.recording.rhythmecg.review;

import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.semaft.recording.review.DiscardAction;
import ch.schiller.ui.workflow.Navigator;

public final class DiscardRhythmEcgAction extends DiscardAction {
	private final SemaRhythmEcgModel dataModel;

	public DiscardRhythmEcgAction(Navigator navigator, SemaRhythmEcgModel dataModel) {
		super(navigator);
		this.dataModel = dataModel;
	}

	@Override
	protected void discardChanges() {
		// Locked first, so the review activity's onPause leaves the work item state alone after a
		// discard.
		dataModel.workitemStateLockedProperty().set(true);
		// Reverts the model to the data the review started with, dropping the review's edits.
		dataModel.revertChanges();
	}
}
