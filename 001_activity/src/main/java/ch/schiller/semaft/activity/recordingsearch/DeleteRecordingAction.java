/*
 * Toolbar action that deletes the selected recording after the user confirms. Its disabled state
 * comes from a binding over the DeletePatient privilege, the selected recording and, in network
 * mode, server availability. onResume creates that binding and onPause removes it, so the state is
 * only tracked while the component is active. A click re-reads the recording, refuses locked ones
 * and asks for confirmation. deleteRecording then checks that the recording and its patient still
 * exist, deletes it, stores an audit message and publishes a deleted message, logging and
 * reporting any failure.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IRecordingService;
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

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeleteRecordingAction extends ActivityAction implements ILifecycleComponent {
    
    public static final String KEY = "DeleteRecordingAction";
    private static final Logger LOG = LoggerFactory.getLogger(DeleteRecordingAction.class);

    private final ObjectProperty<SimpleRecording> selectedRecording = new SimpleObjectProperty<>();
    /**
     * Observable DeletePatient privilege flag, looked up once at construction. It is a dependency
     * of the disable binding, so a privilege change re-evaluates the action at once.
     */
    private final ReadOnlyBooleanProperty privilege = ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DeletePatient);

    public DeleteRecordingAction(ObservableList<SimplePatient> patients, ObservableList<SimpleRecording> recordings) {
        super(KEY, I18N.translate(DeleteRecordingAction.class, "DeleteRecordingAction.Text"), null);
        setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.RECORDING_DELETE));
        // The selection is read when the action fires, not at construction. The patient and
        // recording lists are only passed through to the existence checks in deleteRecording.
        setEventHandler(e -> {
            askDeleteRecording(selectedRecording.get(), patients, recordings);
        });
        getStyleClass().add("navigation-action");
    }

    @Override
    public void onResume() {
        // A new binding is built on every resume, so the network-mode check below is repeated each
        // time.
        disabledProperty().bind(createDisableBinding());
    }

    @Override
    public void onPause() {
        // Unbinding keeps the last computed disabled value, which stays frozen until the next
        // resume.
        disabledProperty().unbind();
    }

    private BooleanBinding createDisableBinding() {
        // The server-unavailable property is a dependency only in network mode. Without it, a
        // connection change would not re-run isActionDisabled, even though that method reads the
        // state whenever the service is registered.
        if (BootstrapSettingsProvider.NETWORK.<Boolean>get()) {
            return Bindings.createBooleanBinding(this::isActionDisabled, privilege, selectedRecording, ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty());
        }
        return Bindings.createBooleanBinding(this::isActionDisabled, privilege, selectedRecording);
    }

    public ObjectProperty<SimpleRecording> selectedRecordingProperty() {
        return selectedRecording;
    }

    /**
     * The recording is fetched again by id because the SimpleRecording may be stale, so a lock
     * taken after selection still blocks deletion. A null result falls through to the
     * confirmation, and the existence check later handles it.
     */
    private void askDeleteRecording(SimpleRecording simpleRecording, ObservableList<SimplePatient> patients, ObservableList<SimpleRecording> recordings) {
        Recording refreshedRecording = SemaFTServiceLocator.getService(IRecordingService.class).getRecording(simpleRecording.getId());
        if (refreshedRecording != null && refreshedRecording.getLock() != null) {
            Dialogs.showInfo(I18N.translate(DeleteRecordingAction.class, "DeleteRecordingAction.RecordingLocked.Title"),
                             I18N.translate(DeleteRecordingAction.class, "DeleteRecordingAction.RecordingLocked.Text"), "LockedRecordingsSelectedDialog");
            return;
        }

        Dialogs.showConfirmation(I18N.translate(DeleteRecordingAction.class, "DeleteRecordingAction.DeleteRecordingConfirmation.Title"),
                                 I18N.translate(DeleteRecordingAction.class, "DeleteRecordingAction.DeleteRecordingConfirmation.Text"),
                                 "ConfirmDeleteRecordingDialog")
                .filter(response -> response.getButtonData() == ButtonBar.ButtonData.YES)
                .ifPresent(response -> deleteRecording(simpleRecording, patients, recordings));
    }

    private void deleteRecording(SimpleRecording simpleRecording, ObservableList<SimplePatient> patients, ObservableList<SimpleRecording> recordings) {
        try {
            // Fetched once more, because the recording may have changed or vanished while the
            // confirmation dialog was open.
            Recording recording = SemaFTServiceLocator.getService(IRecordingService.class).getRecording(simpleRecording.getId());
            // Short-circuit evaluation means recording.getVisit() is only reached when the
            // recording check has passed.
            if (!EntityExistCheck.recordingExists(simpleRecording.getId(), recording, recordings)
                || !EntityExistCheck.patientExists(recording.getVisit().getPatient(), patients, recordings)) {
                return;
            }

            // The visit is captured before the service call and restored afterwards, whatever
            // deleteRecording did to the object.
            Visit currentVisit = recording.getVisit();
            SemaFTServiceLocator.getService(IRecordingService.class).deleteRecording(recording);
            // The audit message is stored only after the delete call returned. If deletion throws,
            // neither the audit nor the deleted message is produced.
            SemaFTServiceLocator.getService(IAuditMessageService.class).storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class)
                    .createDeleteRecordingAuditMessage(recording));

            recording.setVisit(currentVisit); // workaround to get visit for message
            ServiceLookup.lookup(IMessageService.class).publish(MessageFactory.createRecordingDeletedMessage(recording));

        } catch (Exception e) {
            // This catches failures from any step, including the audit or publish after a
            // successful delete, so the error dialog can appear even when the recording is already
            // gone.
            LOG.error("Error deleting recording", e);

            Dialogs.showError(I18N.translate(DeleteRecordingAction.class, "DeleteRecordingAction.Error.Title"),
                              I18N.translate(DeleteRecordingAction.class, "DeleteRecordingAction.Error.Text"),
                              "DeleteRecordingErrorDialog");
        }
    }

    /**
     * Disabled when the privilege is missing, nothing is selected or the selection is locked. If
     * the server reports unavailable, the action stays enabled only when the local recording
     * service still has that id. For example, with the server down and the recording stored only
     * remotely, the local lookup returns null and the action is disabled.
     */
    private boolean isActionDisabled() {
        SimpleRecording recording = selectedRecording.get();
        // lookupOptional is used because this service may not be registered; without it the
        // server-state branch is skipped and the action stays enabled.
        Optional<ObservableServerConnectionState> serverConnectionState = ServiceLookup.lookupOptional(ObservableServerConnectionState.class);
        if (!privilege.get() || recording == null || recording.getLock() != null) {
            return true;
        }

        if (serverConnectionState.isPresent() && serverConnectionState.get().serverUnavailableProperty().get()) {
            return SemaFTServiceLocator.getService(IRecordingService.class, EServiceType.Local).
                    getRecording(recording.getId()) == null;
        }

        return false;
    }
}
