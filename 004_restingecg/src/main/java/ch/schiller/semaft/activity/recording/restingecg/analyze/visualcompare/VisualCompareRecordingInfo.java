/*
 * Shows the main recording's information in the comparison by passing the main model and its
 * lead-configuration property to the shared info node, with null as the third argument.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare;

import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.semaft.recording.RecordingInfoNode;

/**
 * Displays information about the main recording.
 */
public class VisualCompareRecordingInfo extends RecordingInfoNode<IRestingEcgModel> {

    public VisualCompareRecordingInfo(VisualCompareModel dataModel) {
        super(dataModel.getMainRestingEcgModel(), dataModel.getMainRestingEcgModel().leadconfigProperty(), null);
    }
}
