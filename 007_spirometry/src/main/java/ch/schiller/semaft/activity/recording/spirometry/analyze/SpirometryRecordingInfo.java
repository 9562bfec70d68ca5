package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.semaft.recording.RecordingInfoNode;
import ch.schiller.semaft.recording.analyze.IRecordingSelectionListener;

import javafx.beans.property.SimpleObjectProperty;

/**
 * A small class providing the spirometry specific values for the recording info.
 */
public class SpirometryRecordingInfo extends RecordingInfoNode<SemaSpirometryModel> {

	/**
	 * Creates a new instance of this class.
	 * @param dataModel the recording model to show.
	 * @param menuHandler a menu handler for various updates.
	 */
	public SpirometryRecordingInfo(final SemaSpirometryModel dataModel, final IRecordingSelectionListener menuHandler) {
		// The lead configuration is a new property holding UNDEFINED. This class never changes it.
		super(dataModel, new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED), menuHandler);
	}
}
