/*
 * Saves the edits held in an EditPatientModel. It loads the stored patient by UUID, keeps a clone
 * for comparison and writes the model into the loaded patient. If the network-mode server check or
 * a visit-id uniqueness check fails, it shows an error dialog and returns false. Otherwise it
 * stores new visits, updates changed ones, updates the patient only when shallow equality with the
 * clone fails, and stores an audit message for each write. Finally it refills the model from the
 * saved patient and publishes a patient-updated message on the FX thread.
 */
package ch.schiller.semaft.activity.patient.editpatient;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.Dialogs;

import java.util.Set;

import javafx.application.Platform;

/**
 * Utility class for updating an existing patient.
 */
public final class PatientUpdater {

  public PatientUpdater() {
  }

  /**
   * Updates an existing patient.
   *
   * @param dataModel Data model of edit patient activity.
   * @return True when patient update successfully.
   */
  public boolean updatePatient(EditPatientModel dataModel) {
    final Patient originalPatient = SemaFTServiceLocator.getService(IPatientService.class).getPatientByUID(dataModel.patientUUIDProperty().get());
    // The clone is taken before fillPatientDataWithModel changes the loaded object, so it keeps
    // the stored state for the comparison further down.
    final Patient clonedPatient = originalPatient.clone();
    final Patient patientToUpdate = dataModel.fillPatientDataWithModel(originalPatient);

    // Checked after the model is written into the loaded patient but before any store. An
    // unreachable server or invalid version therefore returns false with nothing persisted.
    if (BootstrapSettingsProvider.NETWORK.get() && !ServerConnectionUtil.isServerReachableAndVersionValid()) {
      Dialogs.showError(
        I18N.translate(PatientUpdater.class, "PatientUpdater.StationOffline.Title"),
        I18N.translate(PatientUpdater.class, "PatientUpdater.StationOffline.Text"),
        "StationOfflineErrorDialog");
      return false;
    }

    final IVisitService visitService = SemaFTServiceLocator.getService(IVisitService.class);

    // getDirtyVisits also writes each model into its Visit, so the checks below see the edited
    // visit ids.
    final Set<Visit> dirtyVisits = dataModel.getDirtyVisits();

    for (var visit : dirtyVisits) {
      // Only visits not yet stored are checked, and a blank visit id skips the uniqueness test.
      // All checks finish before the first write, so a duplicate id aborts with nothing saved.
      if (visitService.getVisitByUID(visit.getId()) == null) {
        if (Strings.isNotBlank(visit.getVisitId()) && !visitService.isVisitIdUnique(visit.getVisitId())) {
          Dialogs.showError(
            I18N.translate(PatientUpdater.class, "PatientUpdater.VisitIdAlreadyExist.Title"),
            I18N.translate(PatientUpdater.class, "PatientUpdater.VisitIdAlreadyExist.Text", visit.getVisitId()),
            "DuplicateVisitIdDialog");

          return false;
        }
      }
    }

    for (var visit : dirtyVisits) {
      final var persistedVisit = visitService.getVisitByUID(visit.getId());
      // A visit with no stored record under its UUID is new and gets stored; any other visit is
      // updated.
      if (persistedVisit == null) {
        visitService.storeVisit(visit);
        SemaFTServiceLocator.getService(IAuditMessageService.class)
          .storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createStoreVisitAuditMessage(visit));
        continue;
      }

      visitService.updateVisit(visit);
      SemaFTServiceLocator.getService(IAuditMessageService.class)
        .storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createUpdateVisitAuditMessage(visit));
    }

    // Example: if only a visit changed and shallow equality with the clone still holds, no patient
    // update and no patient audit message are written.
    if (!clonedPatient.equalsShallow(patientToUpdate)) {
      SemaFTServiceLocator.getService(IPatientService.class)
        .updatePatient(patientToUpdate);
      SemaFTServiceLocator.getService(IAuditMessageService.class)
        .storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createUpdatePatientAuditMessage(patientToUpdate));
    }

    // Refilling resets the model from the saved object, which clears the selection and
    // newVisitUUID and rebuilds the visit models.
    dataModel.fillModelWithPatientData(patientToUpdate);

    // runLater defers publishing to the JavaFX application thread.
    Platform.runLater(
      () -> ServiceLookup.lookup(IMessageService.class).publish(MessageFactory.createPatientUpdatedMessage(patientToUpdate)));

    return true;
  }
}
