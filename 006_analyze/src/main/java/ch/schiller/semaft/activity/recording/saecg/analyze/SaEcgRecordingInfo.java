/*
 * Recording info node for the SaEcg model that passes the base class a new lead configuration
 * property starting at UNDEFINED, plus the listener that handles recording selection from the
 * menu.
 */
package ch.schiller.semaft.activity.recording.saecg.analyze;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.semaft.recording.RecordingInfoNode;
import ch.schiller.semaft.recording.analyze.IRecordingSelectionListener;

import javafx.beans.property.SimpleObjectProperty;

public class SaEcgRecordingInfo extends RecordingInfoNode<SemaSaEcgModel>
{
	public SaEcgRecordingInfo(final SemaSaEcgModel model, final IRecordingSelectionListener menuHandler)
	{
		super(model, new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED), menuHandler);
	}
}
