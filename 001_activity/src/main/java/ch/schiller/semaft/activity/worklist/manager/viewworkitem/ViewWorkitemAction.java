/*
 * Button that opens the workitem detail screen for the workitem currently held in its selection
 * property. Before navigating it reloads that workitem from the workitem service by job id and
 * passes the reloaded value and the given list to EntityExistCheck. Navigation happens only when
 * the check passes.
 */
package ch.schiller.semaft.activity.worklist.manager.viewworkitem;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.persistence.spi.IWorkItemService;
import ch.schiller.semaft.activity.worklist.manager.EWorklistManagerActivities;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

public final class ViewWorkitemAction extends ActivityAction {
	public static final String KEY = "ViewWorkitemAction";
	/**
	 * Set from outside through selectedWorkitemProperty; the action is disabled while this is
	 * null.
	 */
	private final ObjectProperty<WorkItem> selectedWorkitem = new SimpleObjectProperty<>();

	public ViewWorkitemAction(Navigator navigator, final ObservableList<WorkItem> workitems) {
		super(KEY, I18N.translate(ViewWorkitemAction.class, "ViewWorkitemAction.Text"), ESchillerIcon.WORKITEM_EDIT.createIconLabel());
		getStyleClass().add("navigation-action");
		setEventHandler(e -> {
			IWorkItemService workItemService = SemaFTServiceLocator.getService(IWorkItemService.class);
			// Fetches a fresh copy instead of trusting the selected instance, so a workitem
			// removed since the list was loaded is caught before the screen opens;
			// selectedWorkitem.get() is non-null here because the action is disabled without a
			// selection.
			final WorkItem refreshedWorkitem = workItemService.getWorkItemByJobId(selectedWorkitem.get().getJobId());
			if (!EntityExistCheck.workitemExists(selectedWorkitem.get().getJobId(), refreshedWorkitem, workitems)) {
				return;
			}
			navigator.navigateToActivity(EWorklistManagerActivities.ViewWorkitem);
		});
		disabledProperty().bind(selectedWorkitem.isNull());
	}

	public ObjectProperty<WorkItem> selectedWorkitemProperty() {
		return selectedWorkitem;
	}
}
