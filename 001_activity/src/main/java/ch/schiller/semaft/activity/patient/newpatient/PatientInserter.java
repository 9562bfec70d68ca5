/*
 * Stores a new patient and the visits entered with it, after checking that none of their ids
 * already exist. insertPatient validates, writes through the persistence services, copies the
 * stored patient back into the model and publishes a patient-stored message. Each write gets an
 * audit message, online or offline depending on server reachability.
 */
package ch.schiller.semaft.activity.patient.newpatient;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientModel;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.Dialogs;

import java.util.Set;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PatientInserter {
	private static final Logger LOG = LoggerFactory.getLogger(PatientInserter.class);

	/**
	 * Returns true only when everything was stored. It returns false, after showing a dialog, when
	 * the patient id exists, a visit id exists, or any exception is thrown.
	 */
	public boolean insertPatient(EditPatientModel dataModel) {

		try {
			// The Patient is built from the model's current values, so later edits to the model do
			// not affect this insert.
			Patient newPatient = dataModel.fillPatientDataWithModel(new Patient());
			Patient alreadyExistingPatient = SemaFTServiceLocator.getService(IPatientService.class)
					.getPatientByPatientID(newPatient.getPatientId());
			// This check runs before any write, so a duplicate id leaves the database unchanged.
			if (alreadyExistingPatient != null) {
				// Patient with given Id already in the database
				Dialogs.showError(
						I18N.translate(PatientInserter.class, "PatientInserter.PatientIdAlreadyExist.Title"),
						I18N.translate(PatientInserter.class, "PatientInserter.PatientIdAlreadyExist.Text"),
						"DuplicatePatientIdDialog");
				return false;
			}

			Set<Visit> dirtyVisits = dataModel.getDirtyVisits();
			// Every visit is validated before anything is stored, so one duplicate visit id aborts
			// the whole insert. Visits with a blank id are not checked.
			for (Visit newVisit : dirtyVisits) {
				if (Strings.isNotBlank(newVisit.getVisitId()) &&
						!SemaFTServiceLocator.getService(IVisitService.class).isVisitIdUnique(newVisit.getVisitId())) {
					// Visit with given Id already in the database
					Dialogs.showError(
							I18N.translate(PatientInserter.class, "PatientInserter.VisitIdAlreadyExist.Title"),
							I18N.translate(PatientInserter.class, "PatientInserter.VisitIdAlreadyExist.Text", newVisit.getVisitId()),
							"DuplicateVisitIdDialog");
					return false;
				}
			}

			// Writes happen only after all checks have passed.
			storePatientsAndVisits(newPatient, dirtyVisits);

			// Copying the stored patient back lets the model reflect what was saved.
			dataModel.fillModelWithPatientData(newPatient);

			// Publishing is deferred to the JavaFX thread, after the method has already returned
			// true.
			Platform.runLater(() -> ServiceLookup.<IMessageService>lookup(IMessageService.class)
					.publish(MessageFactory.createPatientStoredMessage(newPatient)));

			return true;
		} catch (Exception e) {
			LOG.error("Error storing new patient", e);
			Dialogs.showError(
					I18N.translate(PatientInserter.class, "PatientInserter.Error.Title"),
					I18N.translate(PatientInserter.class, "PatientInserter.Error.Text"),
					"StorePatientErrorDialog");
			return false;
		}
	}

	private void storePatientsAndVisits(Patient newPatient, Set<Visit> dirtyVisits) {

		// The flag is computed once, so every audit message of one insert uses the same kind. For
		// example, with network mode on and the server unreachable, the flag is true and offline
		// messages are written; with network mode off, it is true without checking the server.
		boolean offlineAuditMessage = !BootstrapSettingsProvider.NETWORK.get() ||
				BootstrapSettingsProvider.NETWORK.get() &&
						!ServerConnectionUtil.isServerReachableAndVersionValid();

		// Writes run in order: the patient and its audit message first, then each visit followed
		// by its own audit message.
		SemaFTServiceLocator.getService(IPatientService.class).storePatient(newPatient);
		SemaFTServiceLocator.getService(IAuditMessageService.class).storeAuditMessage(createStorePatientAuditMessage(newPatient, offlineAuditMessage));

		for (Visit newVisit : dirtyVisits) {
			SemaFTServiceLocator.getService(IVisitService.class).storeVisit(newVisit);
			SemaFTServiceLocator.getService(IAuditMessageService.class).storeAuditMessage(createStoreVisitAuditMessage(newVisit, offlineAuditMessage));
		}
	}

	private AuditMessage createStorePatientAuditMessage(Patient patient, boolean preferOfflineAuditMessage) {

		// Only the choice of factory method differs between the offline and online case.
		return preferOfflineAuditMessage
				? ServiceLookup.<AuditMessageFactory>lookup(AuditMessageFactory.class).createStorePatientOfflineAuditMessage(patient)
				: ServiceLookup.<AuditMessageFactory>lookup(AuditMessageFactory.class).createStorePatientAuditMessage(patient);
	}

	private AuditMessage createStoreVisitAuditMessage(Visit visit, boolean preferOfflineAuditMessage) {

		return preferOfflineAuditMessage
				? ServiceLookup.<AuditMessageFactory>lookup(AuditMessageFactory.class).createStoreVisitOfflineAuditMessage(visit)
				: ServiceLookup.<AuditMessageFactory>lookup(AuditMessageFactory.class).createStoreVisitAuditMessage(visit);
	}
}
