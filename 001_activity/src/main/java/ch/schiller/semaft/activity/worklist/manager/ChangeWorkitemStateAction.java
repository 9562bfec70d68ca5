/*
 * Builds the cancel and finish actions of the worklist manager; each static factory fixes a key,
 * text, icon, target state and audit-message method. The action is disabled while no workitem is
 * selected, and the activity binds its selection to the model's. On click, changeState asks for
 * confirmation, reloads the workitem by job id and, if it still exists, writes the new state,
 * stores the audit message and removes the item from the list the action was given.
 */
package ch.schiller.semaft.activity.worklist.manager;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IWorkItemService;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.Optional;
import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

/**
 * Action that changes the state of a workitem and removes the workitem from the list
 */
public final class ChangeWorkitemStateAction extends ActivityAction
{
	/**
	 * Drives the disabled state and is read in changeState; it is filled through the binding set
	 * up by the activity.
	 */
	private final ObjectProperty<WorkItem> selectedWorkitem = new SimpleObjectProperty<>();
	/**
	 * WorklistManagerLayoutSettings places the actions in the default activity bar using these
	 * same constants.
	 */
	public static final String CANCEL_KEY = "CancelWorkitemAction";
	public static final String FINISH_KEY = "FinishWorkitemAction";
	
	private ChangeWorkitemStateAction(String key, String text,
			ESchillerIcon icon, final EWorkItemState state, final Function<WorkItem, AuditMessage> auditFunction,
			final ObservableList<WorkItem> workitems)
    {
		super(key, text, icon.createIconLabel());
        getStyleClass().add("navigation-action");
        // The lambda captures the state, audit function and list, so each instance always applies
        // the same transition to the same list.
        setEventHandler(e -> changeState(state, auditFunction, workitems));
		disabledProperty().bind(selectedWorkitem.isNull());
	}
	
	public static ChangeWorkitemStateAction createCancelAction(final ObservableList<WorkItem> workitems)
	{
		final String text = I18N.translate(ChangeWorkitemStateAction.class, "ChangeWorkitemStateAction.Cancel.Text");
		final AuditMessageFactory factory = ServiceLookup.lookup(AuditMessageFactory.class);
		// The method reference binds the factory looked up here, once when the action is created,
		// not on each click.
		final Function<WorkItem, AuditMessage> auditFunction = factory::createCancelWorkItemAuditMessage;
		return new ChangeWorkitemStateAction(CANCEL_KEY, text, ESchillerIcon.WORKITEM_DELETE, EWorkItemState.Canceled, auditFunction, workitems);
	}
	
	public static ChangeWorkitemStateAction createFinishAction(final ObservableList<WorkItem> workitems)
	{
		final String text = I18N.translate(ChangeWorkitemStateAction.class, "ChangeWorkitemStateAction.Finish.Text");
		final AuditMessageFactory factory = ServiceLookup.lookup(AuditMessageFactory.class);
		final Function<WorkItem, AuditMessage> auditFunction = factory::createFinishWorkItemAuditMessage;
		return new ChangeWorkitemStateAction(FINISH_KEY, text, ESchillerIcon.WORKITEM_FINISH, EWorkItemState.Finished, auditFunction, workitems);
	}
	
	public ObjectProperty<WorkItem> selectedWorkitemProperty()
	{
		return selectedWorkitem;
	}
	
	/**
     * Changes the state of the selected workitem after the user confirmed it
     */
    private void changeState(EWorkItemState state, Function<WorkItem, AuditMessage> auditFunction,
			final ObservableList<WorkItem> workitems)
    {
		// The translated target state is the message argument, so one text key serves both
		// actions.
		Optional<ButtonType> answer = Dialogs.showConfirmation(
				I18N.translate(ChangeWorkitemStateAction.class, "ChangeWorkitemStateAction.Dialog.Title"),
				I18N.translate(ChangeWorkitemStateAction.class, "ChangeWorkitemStateAction.Dialog.Text",
						EnumTranslator.translate(state)),
				"ChangeWorkitemStateDialog");
		// A dismissed dialog gives an empty Optional and is treated like any answer other than
		// YES.
		if (!answer.isPresent() || answer.get().getButtonData() != ButtonBar.ButtonData.YES)
		{
			// Only change state when clicked on yes
			return;
		}
		IWorkItemService workitemService = SemaFTServiceLocator.getService(IWorkItemService.class);
		// The state change and audit use the entity reloaded from the service, not the list entry.
		final WorkItem refreshedWorkitem = workitemService.getWorkItemByJobId(selectedWorkitem.get().getJobId());
		// If the existence check fails, nothing is updated, audited or removed.
		if (EntityExistCheck.workitemExists(selectedWorkitem.get().getJobId(), refreshedWorkitem, workitems))
		{
			// Workitem still exists, update state and audit log
			workitemService.updateWorkItemState(refreshedWorkitem.getAcquiringDeviceId(), refreshedWorkitem.getJobId(), state);
			// The audit message is built from the reloaded workitem; the removal below uses
			// List.remove, which matches by equals, so the list entry must be equal to the
			// reloaded instance to be dropped.
			SemaFTServiceLocator.getService(IAuditMessageService.class).storeAuditMessage(auditFunction.apply(refreshedWorkitem));
			// Remove workitem from list
			workitems.remove(refreshedWorkitem);
		}
	}
}
