package ch.schiller.semaft.activity.help;

import ch.schiller.ui.workflow.WorkflowDataModel;

/**
 * WorkflowDataModel for HelpActivity.
 *
 */
public class HelpModel implements WorkflowDataModel {

	/**
	 * The help activity holds no data, so a reset has no effect.
	 */
	@Override
	public void reset() {
		// nothing to reset
	}

}
