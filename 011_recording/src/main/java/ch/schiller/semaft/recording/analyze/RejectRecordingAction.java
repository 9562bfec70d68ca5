/*
 * Offers a navigation action that, once the user confirms with a yes button, rejects the current
 * recording through the recording service, stores an audit message built from the re-read
 * recording, publishes a recording-updated message and then navigates back. Whether the action is
 * enabled comes from a binding set up in onResume and released in onPause. The binding requires
 * the RejectRecording privilege and a state other than Rejected, Validated or Revalidated. When
 * the NETWORK bootstrap setting is on, it also requires that the server is available.
 */
package ch.schiller.semaft.recording.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

/**
 * Reject the recording.
 */
public final class RejectRecordingAction<T extends IPatientModel & IRecordingModel> extends ActivityAction
        implements ILifecycleComponent {
    public static final String KEY = "RejectRecordingAction";

    /**
     * The model supplies both the patient UUID and the recording UUID used by the service calls,
     * and it also supplies the state watched by the disable binding.
     */
    private final T recordingModel;

    public RejectRecordingAction(final T recordingModel, final Navigator navigator) {
        super(KEY, I18N.translate(RejectRecordingAction.class, "RejectRecordingAction.Text"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.RECORDING_REJECT));
        this.recordingModel = recordingModel;

        // The navigator is captured here, so rejecting and navigating back only happen through the
        // confirmation dialog.
        setEventHandler(e -> askConfirmReject(navigator));

        getStyleClass().add("navigation-action");
    }

    public void onResume() {
        // The action is disabled if the privilege is missing or the recording is already in a
        // final state, for example Validated, so a rejected or validated recording cannot be
        // rejected again from this screen.
        BooleanBinding disableBinding = ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.RejectRecording)
                .not().or(recordingModel.recordingStateProperty().isEqualTo(ERecordingState.Rejected))
                .or(recordingModel.recordingStateProperty().isEqualTo(ERecordingState.Validated))
                .or(recordingModel.recordingStateProperty().isEqualTo(ERecordingState.Revalidated));

        // Server availability is only added to the binding when the NETWORK setting is true at
        // resume time, so changing that setting takes effect on the next onResume.
        if (BootstrapSettingsProvider.NETWORK.get()) {
            disabledProperty().bind(
                    disableBinding.or(ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty()));
        } else {
            disabledProperty().bind(disableBinding);
        }
    }

    @Override
    public void onPause() {
        // Releases the binding taken in onResume, so the privilege, state and server observables
        // no longer drive the action while it is paused.
        disabledProperty().unbind();
        ILifecycleComponent.super.onPause();
    }

    private void askConfirmReject(final Navigator navigator) {
        final Optional<ButtonType> buttonType = Dialogs.showConfirmation(
                I18N.translate(RejectRecordingAction.class, "RejectRecordingAction.Confirmation.Title"),
                I18N.translate(RejectRecordingAction.class, "RejectRecordingAction.Confirmation.Text"),
                "ConfirmRejectRecordingDialog");

        // Only a button whose data is YES triggers the rejection; an empty result or any other
        // button leaves the recording untouched.
        buttonType.filter(b -> b.getButtonData() == ButtonBar.ButtonData.YES).ifPresent(b -> rejectRecording(navigator));
    }

    private void rejectRecording(final Navigator navigator) {
        // The rejection is recorded against the logged-in security subject, whose principal,
        // department and institute are copied into a new ResponsiblePerson.
        SemaFTServiceLocator.getService(IRecordingService.class).rejectRecording(recordingModel.recordingUUIDProperty().get(),
                createPersonFromSecurityObject());

        // Re-reading after the rejection lets the audit message be built from the recording as
        // stored, including its rejected state.
        final Recording rejectedRecording = SemaFTServiceLocator.getService(IRecordingService.class)
                .getRecording(recordingModel.recordingUUIDProperty().get());

        SemaFTServiceLocator.getService(IAuditMessageService.class)
                .storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createRejectRecordingMessage(rejectedRecording));

        // Publishing happens before navigating back, so listeners get the refreshed recording
        // before the screen is left.
        publishRecordingUpdatedMessage();

        navigator.navigateBack();
    }

    private void publishRecordingUpdatedMessage() {
        // If the patient or the recording can no longer be found, no update message is published,
        // but the dirty check below still runs.
        final Patient refreshedPatient = SemaFTServiceLocator.getService(IPatientService.class)
                .getPatientByUID(recordingModel.patientUUIDProperty().get());
        if (refreshedPatient != null) {
            final Recording refreshedRecording = refreshedPatient.getRecordingByUUID(recordingModel.recordingUUIDProperty().get());
            if (refreshedRecording != null) {

                // The publish is queued with runLater, so it is delivered on the JavaFX
                // application thread after the current event handler finishes.
                Platform.runLater(() -> ServiceLookup.lookup(IMessageService.class)
                        .publish(MessageFactory.createRecordingUpdatedMessage(refreshedRecording)));
            }
        }

        // Reset is only called when the model reports unsaved changes.
        if (recordingModel.isDirty()) {
            recordingModel.reset();
        }
    }

    private ResponsiblePerson createPersonFromSecurityObject() {
        final ISecuritySubject securityObject = ServiceLookup.lookup(ISecuritySubject.class);
        final ResponsiblePerson personChanged = new ResponsiblePerson();
        personChanged.setName(securityObject.getPrincipal());
        personChanged.setDepartment(securityObject.getDepartment());
        personChanged.setInstitute(securityObject.getInstitute());
        return personChanged;
    }

}
