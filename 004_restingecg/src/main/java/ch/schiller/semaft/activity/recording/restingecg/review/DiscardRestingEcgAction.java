package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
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
        // lock the work item state and reload the model from its own data
        dataModel.workitemStateLockedProperty().set(true);
        // The lock is set before the refill, so whatever reacts to the refill already sees the
        // locked state. A fresh RestingEcgData receives the model's current content and is read
        // back in.
        dataModel.fillModelWithRestingEcgData(dataModel.fillRestingEcgDataWithModel(new RestingEcgData()));
    }
}
