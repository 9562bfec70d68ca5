/*
 * Writes the edits held in a FullWorkitemModel to storage and reports success as a boolean. It
 * loads the visit by UUID and the workitem by job id, copies the model values into both, links the
 * visit to the workitem and saves the workitem. It then stores an audit message, publishes a
 * workitem-updated message on the JavaFX thread and reloads the model from the saved entities.
 */
package ch.schiller.semaft.activity.worklist.manager.viewworkitem;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.persistence.spi.IWorkItemService;
import ch.schiller.recording.model.FullWorkitemModel;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.Dialogs;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkitemUpdater {

	private static final Logger LOG = LoggerFactory.getLogger(WorkitemUpdater.class);

	public boolean updateWorkitem(FullWorkitemModel dataModel) {
		try {
			IVisitService visitService = SemaFTServiceLocator.getService(IVisitService.class);

			Visit visit = visitService.getVisitByUID(dataModel.visitUUIDProperty().get());
			// If the visit is gone, the update stops and returns false before anything is written.
			if (!EntityExistCheck.visitExists(dataModel.visitUUIDProperty().get(), visit, null)) {
				return false;
			}
			visit = dataModel.fillVisitDataWithModel(visit);

			IWorkItemService workItemService = SemaFTServiceLocator.getService(IWorkItemService.class);

			WorkItem refreshedWorkitem = workItemService.getWorkItemByJobId(dataModel.jobIdProperty().get());
			// The updater returns false only when the workitem lookup returned null and the
			// existence check also fails.
			if (refreshedWorkitem == null && !EntityExistCheck.workitemExists(dataModel.jobIdProperty().get(), refreshedWorkitem, null)) {
				return false;
			}
			dataModel.fillWorkitemDataWithModel(refreshedWorkitem);

			// The visit, now filled from the model, is attached to the workitem, so the workitem
			// update is the single save call for both entities.
			refreshedWorkitem.setVisit(visit);
			workItemService.updateWorkItem(refreshedWorkitem);

			IAuditMessageService auditLogService = SemaFTServiceLocator.getService(IAuditMessageService.class);

			auditLogService.storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createUpdateWorkItemAuditMessage(refreshedWorkitem));

			// The message is published later on the JavaFX application thread, so subscribers may
			// run after this method has returned true.
			Platform.runLater(
					() -> ServiceLookup.lookup(IMessageService.class).publish(MessageFactory.createWorkItemUpdatedMessage(refreshedWorkitem)));

			// Copies the stored visit and workitem back into the model so that it matches the
			// saved state.
			dataModel.fillModelWithVisitData(refreshedWorkitem.getVisit());
			dataModel.fillModelWithWorkitemData(refreshedWorkitem);
			return true;
		}
		catch (Exception ex) {
			LOG.error("Error storing updated workitem", ex);
			Dialogs.showError(I18N.translate(WorkitemUpdater.class, "WorkitemUpdater.UpdateError.Title"),
					I18N.translate(WorkitemUpdater.class, "WorkitemUpdater.UpdateError.Text"), "UpdateWorkitemErrorDialog");
		}
		return false;
	}
}
