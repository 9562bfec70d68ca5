/*
 * Provides the recording info node for PDF recordings by reusing RecordingInfoNode. Its lead
 * configuration property is fixed to ELeadConfiguration.UNDEFINED, and it takes the given
 * selection listener.
 */
package ch.schiller.semaft.recording.analyze.pdf;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.semaft.recording.RecordingInfoNode;
import ch.schiller.semaft.recording.analyze.IRecordingSelectionListener;

import javafx.beans.property.SimpleObjectProperty;

public class PdfRecordingInfo extends RecordingInfoNode<SemaPdfModel>
{
    public PdfRecordingInfo(SemaPdfModel dataModel, IRecordingSelectionListener selectionHandler)
    {
        super(dataModel, new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED), selectionHandler);
    }
}
