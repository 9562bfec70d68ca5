/*
 * Imports a patient into the local database. It inserts the patient when its id is unknown, or
 * otherwise merges its valid fields into the stored record, then does the same for each of its
 * visits by visit id. Every store or update writes a matching audit message, using an offline
 * variant when network mode is on but the server is unreachable or its version invalid. Stored
 * records are flagged with the SemaServer data source. The command needs both AddPatient and
 * EditPatient, and it shows a success balloon only when it will not shut the program down.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.EDataSourceFlag;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.ui.Dialogs;
import ch.schiller.usermanagement.model.EPrivilege;
import ch.schiller.utils.PatientUtils;
import ch.schiller.utils.VisitUtils;

import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Command that stores a non-existing patient or updates an existing in the local db
 */
@ParametersAreNonnullByDefault
public class ImportPatientCommand extends Command {
	public static final String SHOW_AND_SELECT_PATIENT = "showAndSelectPatient";

	private final Patient importPatient;

	public ImportPatientCommand(boolean isShutdownOnErrorOrComplete, Patient importPatient) {
		super(isShutdownOnErrorOrComplete, EPrivilege.AddPatient, EPrivilege.EditPatient);
		// Null is rejected at construction, so execute can use importPatient without checks.
		Objects.requireNonNull(importPatient, "Patient to import cannot be null");
		this.importPatient = importPatient;
	}

	@Override
	public String getDisplayName() {
		return I18N.translate(ImportPatientCommand.class, "ImportPatientCommand.DisplayName");
	}

	@Override
	public void execute() {
		setCommandState(ECommandState.RUNNING);

		IPatientService patientService = SemaFTServiceLocator.getService(IPatientService.class);
		Patient storedPatient = patientService.getPatientByPatientID(importPatient.getPatientId());
		boolean isNewPatient = storedPatient == null;
		// Computed once, so every audit message from one run uses the same online or offline
		// variant even if connectivity changes during the import.
		boolean useOfflineMessage = isOffline();

		if (isNewPatient) {
			importPatient.setDataSourceFlag(EDataSourceFlag.SemaServer.intValue());
			storedPatient = patientService.storePatient(importPatient);
			SemaFTServiceLocator.getService(IAuditMessageService.class)
						.storeAuditMessage(createStorePatientAuditMessage(importPatient, useOfflineMessage));
		} else {
			// The merged result, not the import object, is the record that gets updated and
			// audited.
			storedPatient = PatientUtils.mergeValidFields(storedPatient, importPatient, ""); //$NON-NLS-1$
			storedPatient.setDataSourceFlag(EDataSourceFlag.SemaServer.intValue());
			patientService.updatePatient(storedPatient);
			SemaFTServiceLocator.getService(IAuditMessageService.class)
						.storeAuditMessage(createUpdatePatientAuditMessage(storedPatient, useOfflineMessage));
		}


		if (!importPatient.getVisits().isEmpty()) {
			for (Visit importVisit : importPatient.getVisits()) {
				Visit existingVisit = null;

				// A new patient's visit is always considered non-existing in local DB
				if (!isNewPatient && Strings.isNotEmpty(importVisit.getVisitId())) {
					existingVisit = SemaFTServiceLocator.getService(IVisitService.class).getVisitByVisitId(importVisit.getVisitId());
				}

				if (existingVisit == null) {
					// For a new patient, storedPatient is the object returned by storePatient, so
					// the visit is attached to the stored record.
					storedPatient.addVisit(importVisit);
					importVisit.setDataSourceFlag(EDataSourceFlag.SemaServer.intValue());
					SemaFTServiceLocator.getService(IVisitService.class).storeVisit(importVisit);
					SemaFTServiceLocator.getService(IAuditMessageService.class)
								.storeAuditMessage(createStoreVisitAuditMessage(importVisit, useOfflineMessage));
				} else {
					existingVisit = VisitUtils.mergeValidFields(existingVisit, importVisit, "");
					existingVisit.setDataSourceFlag(EDataSourceFlag.SemaServer.intValue());
					SemaFTServiceLocator.getService(IVisitService.class).updateVisit(existingVisit);
					SemaFTServiceLocator.getService(IAuditMessageService.class)
								.storeAuditMessage(createUpdateVisitAuditMessage(existingVisit, useOfflineMessage));
				}
			}
		}

		// The balloon is skipped when the program is set to shut down after the command.
		if (!isShutdownOnErrorOrComplete()) {
			Dialogs.showSuccessBalloon(I18N.translate(ImportPatientCommand.class, "ImportPatientCommand.Notification.Success.Title"),
				I18N.translate(ImportPatientCommand.class, "ImportPatientCommand.Notification.Success.Text"));
		}
		setCommandState(ECommandState.FINISHED);
	}

	private AuditMessage createUpdateVisitAuditMessage(Visit visit, boolean useOfflineMessage) {
		if (useOfflineMessage) {
			return ServiceLookup.lookup(AuditMessageFactory.class).createUpdateVisitOfflineAuditMessage(visit);
		} else {
			return ServiceLookup.lookup(AuditMessageFactory.class).createUpdateVisitAuditMessage(visit);
		}
	}

	private AuditMessage createStoreVisitAuditMessage(Visit visit, boolean useOfflineMessage) {
		if (useOfflineMessage) {
			return ServiceLookup.lookup(AuditMessageFactory.class).createStoreVisitOfflineAuditMessage(visit);
		} else {
			return ServiceLookup.lookup(AuditMessageFactory.class).createStoreVisitAuditMessage(visit);
		}
	}

	private AuditMessage createUpdatePatientAuditMessage(Patient patient, boolean useOfflineMessage) {
		if (useOfflineMessage) {
			return ServiceLookup.lookup(AuditMessageFactory.class).createUpdatePatientOfflineAuditMessage(patient);
		} else {
			return ServiceLookup.lookup(AuditMessageFactory.class).createUpdatePatientAuditMessage(patient);
		}
	}

	private AuditMessage createStorePatientAuditMessage(Patient patient, boolean useOfflineMessage) {
		if (useOfflineMessage) {
			return ServiceLookup.lookup(AuditMessageFactory.class).createStorePatientOfflineAuditMessage(patient);
		} else {
			return ServiceLookup.lookup(AuditMessageFactory.class).createStorePatientAuditMessage(patient);
		}
	}

	/**
	 * With network mode off this returns false, so online audit messages are used.
	 */
	private boolean isOffline() {
		return BootstrapSettingsProvider.NETWORK.get() && !ServerConnectionUtil.isServerReachableAndVersionValid();
	}

}
