/*
 * Toolbar action that force-unlocks the locked recordings in its selection after the user
 * confirms. The confirmation names the lock holder when one recording is selected and is generic
 * otherwise. Each locked recording is reloaded, checked against the displayed patient and
 * recording lists, and unlocked through the lock service. On success it is announced as updated
 * through the message service on the JavaFX thread. onResume and onPause bind and release the
 * disabled state, which isActionDisabled computes.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IRecordingLockService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.Message;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.usermanagement.model.EPrivilege;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to force unlock of recordings.
 *
 */

public final class UnlockRecordingAction extends ActivityAction implements ILifecycleComponent {
    private static final Logger LOG = LoggerFactory.getLogger(UnlockRecordingAction.class);
    public static final String KEY = "UnlockRecordingAction";

    /**
     * Callers fill this selection. It is separate from recordings, which, together with patients,
     * is only handed to EntityExistCheck.
     */
    private final ObservableList<SimpleRecording> selectedRecordings = FXCollections.observableArrayList();
    private final ObservableList<SimplePatient> patients;
    private final ObservableList<SimpleRecording> recordings;

    /**
     * Creates a new {@link UnlockRecordingAction} instance
     *
     * @param patients   list of patients
     * @param recordings list of recordings
     */
    public UnlockRecordingAction(final ObservableList<SimplePatient> patients, ObservableList<SimpleRecording> recordings) {
        super(KEY, I18N.translate(UnlockRecordingAction.class, "UnlockRecordingAction.Text"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.RECORDING_UNLOCK));

        this.patients = patients;
        this.recordings = recordings;
        setEventHandler(value -> confirmUnlockRecordings());
        getStyleClass().add("navigation-action");
    }

    /**
     * @return the observable list of selected recording
     */
    public ObservableList<SimpleRecording> getSelectedRecordings() {
        return selectedRecordings;
    }

    // Helpers

    private void confirmUnlockRecordings() {
        // isActionDisabled keeps the action off unless some selected recording has a lock, so with
        // exactly one selection getLock() is not null here.
        if (selectedRecordings.size() == 1) {
            Dialogs.showConfirmation(
                    I18N.translate(UnlockRecordingAction.class, "UnlockRecordingAction.Confirmation.Title"),
                    I18N.translate(UnlockRecordingAction.class, "UnlockRecordingAction.SingleConfirmation.Text",
                            selectedRecordings.get(0).getLock().getUser()),
                    "ConfirmUnlockDialog")
                    .filter(response -> response.getButtonData() == ButtonBar.ButtonData.YES)
                    .ifPresent(response -> unlockRecordings());
        } else {
            Dialogs.showConfirmation(
                    I18N.translate(UnlockRecordingAction.class, "UnlockRecordingAction.Confirmation.Title"),
                    I18N.translate(UnlockRecordingAction.class, "UnlockRecordingAction.MultiConfirmation.Text"),
                    "ConfirmUnlockDialog")
                    .filter(response -> response.getButtonData() == ButtonBar.ButtonData.YES)
                    .ifPresent(response -> unlockRecordings());
        }
    }

    private void unlockRecordings() {
        try {
            // Recordings without a lock are skipped. The catch sits outside the loop, so an
            // exception on one recording stops the remaining ones and shows a single error dialog.
            selectedRecordings
                    .filtered(recording -> recording.getLock() != null)
                    .forEach(this::unlockRecording);
        } catch (Exception e) {
            LOG.error("Error unlocking recording", e);
            showUnlockErrorDialog();
        }
    }

    private void unlockRecording(SimpleRecording simpleRecording) {
        // Reloads the recording by id so the unlock works on stored data rather than the list
        // entry. If either existence check fails, the recording is skipped and this method shows
        // nothing.
        Recording result = SemaFTServiceLocator
                .getService(IRecordingService.class).getRecording(simpleRecording.getId());
        if (!EntityExistCheck.recordingExists(simpleRecording.getId(), result, recordings)
                || !EntityExistCheck.patientExists(result.getVisit().getPatient(), patients, recordings)) {
            return;
        }
        // A false return, unlike an exception, shows the error dialog for this recording and lets
        // the loop go on, so three failed unlocks give three dialogs.
        final boolean unlocked = ServiceLookup.lookup(IRecordingLockService.class).forceUnlockRecording(result.getId());
        if (unlocked) {
            // The update message is built from the patient reloaded after unlocking. If the
            // patient or the recording under it is not found, nothing is published.
            final Patient pt = SemaFTServiceLocator.getService(IPatientService.class).getPatientByUID(result.getVisit().getPatient().getId());
            if (pt != null) {
                final Recording rc = pt.getRecordingByUUID(result.getId());
                if (rc != null) {
                    // Publishing is deferred to the JavaFX application thread. The lambda looks
                    // the recording up again from the patient rather than reusing rc.
                    Platform.runLater(() -> {
                        final Message<Recording> msg = MessageFactory.createRecordingUpdatedMessage(pt.getRecordingByUUID(result.getId()));
                        ServiceLookup.lookup(IMessageService.class).publish(msg);
                    });
                }
            }
        } else {
            showUnlockErrorDialog();
        }
    }

    private void showUnlockErrorDialog() {
        Dialogs.showError(
                I18N.translate(UnlockRecordingAction.class, "UnlockRecordingAction.Error.Title"),
                I18N.translate(UnlockRecordingAction.class, "UnlockRecordingAction.Error.Text"),
                "UnlockErrorDialog");
    }

    @Override
    public void onResume() {
        // The binding re-evaluates isActionDisabled whenever the selection list, the unlock
        // privilege or the server-unavailable property changes. Without a connection state service
        // the fallback is false, so unlocking is then not blocked by server state.
        disabledProperty().bind(Bindings.createBooleanBinding(this::isActionDisabled, selectedRecordings,
                ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.UnlockRecording),
                ServiceLookup.lookupOptional(ObservableServerConnectionState.class).map(ObservableServerConnectionState::serverUnavailableProperty).orElse(new SimpleBooleanProperty(false))));
    }

    @Override
    public void onPause() {
        // Releases the binding made in onResume; the next resume binds again.
        disabledProperty().unbind();
    }

    private boolean isActionDisabled() {
        // Starts true and flips at the first locked recording, so an empty selection keeps it
        // true.
        boolean noSelectedRecordingsLocked = true;
        for (SimpleRecording r : selectedRecordings) {
            if (r.getLock() != null) {
                noSelectedRecordingsLocked = false;
                break;
            }
        }
        final boolean noSelectedRecordings = selectedRecordings.size() == 0;
        // The services are looked up again on each evaluation rather than read from the binding's
        // dependencies. For example, two selected recordings with one locked, the privilege
        // granted and the server available give false, so the action is enabled.
        final boolean insufficientPrivileges = !ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.UnlockRecording).get();
        final boolean serverUnavailable = ServiceLookup.lookupOptional(ObservableServerConnectionState.class).map(s -> s.serverUnavailableProperty().get()).orElse(false);
        return noSelectedRecordingsLocked || noSelectedRecordings || insufficientPrivileges || serverUnavailable;
    }
}
