package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.semaft.recording.RecordingInfoNode;
import ch.schiller.semaft.recording.analyze.IRecordingSelectionListener;

import javafx.beans.property.SimpleObjectProperty;

/**
 * A short recording info node which shows some header information for the rescue analyze activity.
 */
public class RescueRecordingInfo extends RecordingInfoNode<SemaRescueModel>
{
    /**
     * The lead configuration is fixed to UNDEFINED in a property held by nothing else, so it never
     * changes.
     */
    public RescueRecordingInfo(SemaRescueModel dataModel, IRecordingSelectionListener menuHandler)
    {
        super(dataModel, new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED), menuHandler);
    }
}
