/*
 * Save button for the view-workitem screen: clicking it writes the edited workitem through
 * WorkitemUpdater and returns to the previous screen only when that update reports success.
 */
package ch.schiller.semaft.activity.worklist.manager.viewworkitem;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.model.FullWorkitemModel;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;

public final class UpdateWorkitemAction extends ActivityAction {
	public static final String KEY = "UpdateWorkitemAction";

	public UpdateWorkitemAction(FullWorkitemModel dataModel, Navigator navigator) {
		super(KEY, I18N.translate(UpdateWorkitemAction.class, "UpdateWorkitemAction.Text"), ESchillerIcon.SAVE.createIconLabel());
		getStyleClass().add("navigation-default-action");
		setEventHandler(e -> updateWorkitem(dataModel, navigator));
	}

	/**
	 * On failure the updater has already shown its error dialog, so staying on the screen keeps
	 * the user's unsaved edits.
	 */
	private void updateWorkitem(FullWorkitemModel dataModel, Navigator navigator) {
		if (new WorkitemUpdater().updateWorkitem(dataModel)) {
			navigator.navigateBack();
		}
	}
}
