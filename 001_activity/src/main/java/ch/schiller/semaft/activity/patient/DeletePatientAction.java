/*
 * Deletes the patient held in selectedPatient once it has passed checks and the user has
 * confirmed. Clicking runs askDeletePatient. It refuses when any of the patient's recordings is
 * locked; otherwise it asks for confirmation and, on YES, calls deletePatient. deletePatient
 * reloads the patient and verifies it still exists. It then builds the audit messages, deletes the
 * patient, stores the messages and publishes a patient-deleted message. The enabled state is a
 * binding that onResume installs and onPause removes; it is computed from the selection, the
 * DeletePatient privilege and, in network mode, server availability.
 */
package ch.schiller.semaft.activity.patient;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeletePatientAction extends ActivityAction implements ILifecycleComponent {

    public static final String KEY = "DeletePatientAction";

    private static final Logger LOG = LoggerFactory.getLogger(DeletePatientAction.class);

    /**
     * Every method reads this with get(), so it must be non-null when the handler runs. The
     * disable binding keeps the action disabled while it is null.
     */
    private final ObjectProperty<SimplePatient> selectedPatient = new SimpleObjectProperty<>();

    public DeletePatientAction(ObservableList<SimplePatient> patients) {
        super(KEY, I18N.translate(DeletePatientAction.class, "DeletePatientAction.Text"), null);

        setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT_DELETE));
        // The handler captures the list and passes it on to EntityExistCheck in deletePatient.
        setEventHandler(e -> askDeletePatient(patients));

        getStyleClass().add("navigation-action");
    }

    public ObjectProperty<SimplePatient> selectedPatientProperty() {
        return selectedPatient;
    }

    private void askDeletePatient(ObservableList<SimplePatient> patients) {
        // Locked recordings block deletion outright: only an info dialog appears and no
        // confirmation is asked.
        if (patientHasLockedRecordings()) {
            Dialogs.showInfo(I18N.translate(DeletePatientAction.class, "DeletePatientAction.RecordingLocked.Title"),
                    I18N.translate(DeletePatientAction.class, "DeletePatientAction.RecordingLocked.Text"),
                    "LockedRecordingsSelectedDialog");
            return;
        }

        Dialogs.showConfirmation(I18N.translate(DeletePatientAction.class, "DeletePatientAction.DeletePatientConfirmation.Title"),
                I18N.translate(DeletePatientAction.class, "DeletePatientAction.DeletePatientConfirmation.Text"),
                "ConfirmDeletePatientDialog")
                .filter(response -> response.getButtonData() == ButtonBar.ButtonData.YES)
                .ifPresent(response -> deletePatient(patients));
    }

    private boolean patientHasLockedRecordings() {
        Query<Recording> query = new Query<>(Recording.class, null);
        // Only id and lock are fetched, which is enough to test for locks without loading full
        // recordings.
        query.setResultFields(Arrays.asList(new Field(null, Recording.class, "id"), new Field(null, Recording.class, "lock")));

        // Selects recordings whose visit belongs to the selected patient, through the path
        // visit.patient.id.
        ICondition condition = SimpleCondition.equals(new Field("visit.patient", Patient.class, "id"), selectedPatient.get().getId());

        query.setCondition(condition);

        // True as soon as one recording has a non-null lock; a patient with no recordings yields
        // false.
        return SemaFTServiceLocator.getService(IRecordingService.class).getSimpleRecordingList(query).stream()
                .filter(r -> r.getLock() != null)
                .count() > 0;
    }

    private void deletePatient(ObservableList<SimplePatient> patients) {
        try {
            Patient patient = SemaFTServiceLocator.getService(IPatientService.class).getPatientByUID(selectedPatient.get().getId());

            // If the patient no longer exists, the method returns without deleting, auditing or
            // publishing anything.
            if (!EntityExistCheck.patientExists(selectedPatient.get().getId(), patient, patients, null)) {
                return;
            }
            AuditMessageFactory factory = ServiceLookup.lookup(AuditMessageFactory.class);
            // The audit messages are built from the patient before it is deleted. If deletePatient
            // then throws, control jumps to the catch and none of them is stored.
            List<AuditMessage> deleteMessages = factory.createDeletePatientAuditMessage(patient);

            SemaFTServiceLocator.getService(IPatientService.class).deletePatient(patient);

            for (AuditMessage deleteMessage : deleteMessages) {
                SemaFTServiceLocator.getService(IAuditMessageService.class).storeAuditMessage(deleteMessage);
            }

            // Published last, so listeners hear only about a deletion that has completed and been
            // audited.
            ServiceLookup.lookup(IMessageService.class).publish(MessageFactory.createPatientDeletedMessage(patient));
        } catch (Exception e) {
            LOG.error("Error deleting patient", e);

            Dialogs.showError(I18N.translate(DeletePatientAction.class, "DeletePatientAction.Error.Title"),
                    I18N.translate(DeletePatientAction.class, "DeletePatientAction.Error.Text"),
                    "PatientDeleteErrorDialog");
        }
    }

    @Override
    public void onResume() {
        // A new binding is built on every resume, so the NETWORK setting and the looked-up
        // services are read again each time.
        disabledProperty().bind(createDisableBinding());
    }

    @Override
    public void onPause() {
        // Once unbound, the disabled state stays at its last computed value while the action is
        // paused.
        disabledProperty().unbind();
    }

    private BooleanBinding createDisableBinding() {
        // In network mode the server-unavailable flag is an extra dependency, so the state is
        // recomputed when the connection drops or returns. Otherwise only the selection and the
        // privilege trigger a recomputation.
        if ((boolean) BootstrapSettingsProvider.NETWORK.get())
            return Bindings.createBooleanBinding(this::isActionDisabled, selectedPatient,
                    ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DeletePatient),
                    ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty());
        else
            return Bindings.createBooleanBinding(this::isActionDisabled, selectedPatient,
                    ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DeletePatient));
    }

    private boolean isActionDisabled() {
        boolean hasPrivilege = ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DeletePatient).get();
        SimplePatient patient = selectedPatient.get();
        Optional<ObservableServerConnectionState> serverConnectionState = ServiceLookup.lookupOptional(
                ObservableServerConnectionState.class);
        // Example: the privilege is held, a patient is selected and the server is unavailable. If
        // the patient exists only remotely, the local lookup returns null and the action is
        // disabled. If the server is reachable, or no connection-state service is registered, the
        // action is enabled.
        if (hasPrivilege && patient != null) {
            // while the server is unavailable, only patients stored locally can be deleted
            if (serverConnectionState.isPresent() && serverConnectionState.get().serverUnavailableProperty().get()) {
                return SemaFTServiceLocator.getService(IPatientService.class, EServiceType.Local).getPatientByUID(patient.getId()) == null;
            } else
                return false;
        } else {
            // Without the privilege or without a selection, the action is always disabled.
            return true;
        }
    }

}
