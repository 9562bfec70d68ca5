package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.semaft.recording.review.DiscardAction;
import ch.schiller.ui.workflow.Navigator;

public final class DiscardRestingEcgAction extends DiscardAction {

    private final SemaRestingEcgModel dataModel;

    public DiscardRestingEcgAction(Navigator navigator, SemaRestingEcgModel dataModel) {
        super(navigator);
        this.dataModel = dataModel;
    }

    @Override
    protected void discardChanges() {
        // lock the work item state and revert the model to the data the review started with
        dataModel.workitemStateLockedProperty().set(true);
        // The lock is set before the revert, so whatever reacts to the revert already sees the
        // locked state. The review's edits, interpretation and measurements included, are dropped.
        dataModel.revertChanges();
    }
}
