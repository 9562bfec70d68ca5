/*
 * Stores a new work item built from the model and the chosen patient and visit. When the selected
 * visit has no id yet, it first creates and stores a new visit for the patient. It then stores the
 * work item, writes an audit message, publishes a stored notification on the JavaFX thread and
 * refills the model from the stored entities. It returns true only after all of this succeeds.
 */
package ch.schiller.semaft.activity.worklist.manager.newworkitem;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.persistence.spi.IWorkItemService;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.Dialogs;

import java.util.Objects;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WorkitemInserter {

	private static final Logger LOG = LoggerFactory.getLogger(WorkitemInserter.class);

	public boolean insertWorkitem(NewWorkitemModel dataModel) {

		try {

			// A missing visit throws here and ends in the catch below, which shows the generic
			// store error dialog and returns false.
			Objects.requireNonNull(dataModel.selectedVisitProperty().get(), "No visit available");

			String patientUUID = dataModel.selectedPatientProperty().get().getId();
			IPatientService patientService = SemaFTServiceLocator.getService(IPatientService.class);

			// The patient is reloaded from the service rather than taken from the search result;
			// the existence check below decides whether to continue.
			Patient patient = patientService.getPatientByUID(patientUUID);

			if (!EntityExistCheck.patientExists(patientUUID, patient, dataModel.getPatients(), null)) {
				return false;
			}

			Visit visit;

			// A visit without an id has not been stored yet, so a new one is created from the
			// model's visit fields.
			if (dataModel.selectedVisitProperty().get().getId() == null) {

				// visit does not exist yet. need to create new

				/* check that the given visit id is available */
				String visitId = dataModel.visitIdProperty().get();
				IVisitService visitService = SemaFTServiceLocator.getService(IVisitService.class);
				// Checked only when a visit id was entered. A blank id skips the check, so visits
				// may be created without one.
				if (Strings.isNotBlank(visitId) && (visitService.getVisitByVisitId(visitId) != null || !visitService.isVisitIdUnique(visitId))) {
					Dialogs.showError(I18N.translate(WorkitemInserter.class, "WorkitemInserter.VisitIdAlreadyExist.Title"),
							I18N.translate(WorkitemInserter.class, "WorkitemInserter.VisitIdAlreadyExist.Text", visitId),
							"DuplicateVisitIdDialog");
					return false;
				}

				visit = new Visit();
				patient.addVisit(visit);
				// Copies the new visit's id into the model before the model is written into the
				// visit, so the filled visit keeps its own id.
				dataModel.visitUUIDProperty().set(visit.getId());
				dataModel.fillVisitDataWithModel(visit);

				// The stored instance returned by the service replaces the local one and is the
				// one the work item links to.
				visit = SemaFTServiceLocator.getService(IVisitService.class).storeVisit(visit);
			} else {
				// Looks up the selected visit among the reloaded patient's visits by its id.
				visit = patient.getVisitByUUID(dataModel.selectedVisitProperty().get().getId());

				if (!EntityExistCheck.visitExists(dataModel.selectedVisitProperty().get().getId(), visit, dataModel.getVisits())) {
					return false;
				}
			}

			WorkItem newWorkItem = dataModel.fillWorkitemDataWithModel(new WorkItem());
			newWorkItem.setVisit(visit);
			IWorkItemService workitemService = SemaFTServiceLocator.getService(IWorkItemService.class);
			WorkItem storedWorkitem = workitemService.storeWorkItem(newWorkItem);

			// update audit trail db
			IAuditMessageService auditMessageService = SemaFTServiceLocator.getService(IAuditMessageService.class);
			// The audit message describes the stored work item, not the unsaved one built above.
			auditMessageService.storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createStoreWorkItemAuditMessage(storedWorkitem));

			// notify listeners about the stored workitem
			Platform.runLater(() -> {
				ServiceLookup.lookup(IMessageService.class).publish(MessageFactory.createWorkItemStoredMessage(storedWorkitem));
			});

			// Refills all three sub-models from the stored entities so the screen shows the
			// persisted values. The selection properties are not touched.
			dataModel.fillModelWithPatientData(storedWorkitem.getVisit().getPatient());
			dataModel.fillModelWithVisitData(storedWorkitem.getVisit());
			dataModel.fillModelWithWorkitemData(storedWorkitem);

			return true;
		} catch (Exception ex) {
			LOG.error("Error storing new workitem", ex);
			Dialogs.showError(I18N.translate(WorkitemInserter.class, "WorkitemInserter.StoreError.Title"),
					I18N.translate(WorkitemInserter.class, "WorkitemInserter.StoreError.Text"), "StoreWorkitemErrorDialog");
			return false;
		}
	}

}
