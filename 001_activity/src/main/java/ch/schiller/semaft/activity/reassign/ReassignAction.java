/*
 * When the action fires, it moves a recording to a target visit and an optional work item, then
 * refreshes the patients involved and navigates back. reassign first makes sure the target visit
 * is stored. A visit without an id is filled from the target visit model, given a random UUID,
 * stored and audited; otherwise it is reloaded by the model's visit UUID. The recording is then
 * reassigned and a reassign audit message is stored. Both patients are reloaded so that update
 * messages can be published on the JavaFX thread.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;

import java.util.UUID;

import javafx.application.Platform;
import javafx.event.ActionEvent;

public class ReassignAction extends ActivityAction {

    public static final String KEY = "ReassignAction";
    private final RecordingReassignModel model;
    private final Navigator navigator;

    public ReassignAction(final Navigator navigator, final RecordingReassignModel model) {
        super(KEY, I18N.translate(ReassignAction.class, "ReassignAction.Text"), SchillerIconViewFactory.createGlyph(ESchillerIcon.RECORDING_REASSIGN));
        this.navigator = navigator;
        this.model = model;
        // reassign makes all its service calls directly inside the handler; only the message
        // publishing is deferred.
        setEventHandler(event -> reassign());

        getStyleClass().add("navigation-default-action");
    }

    private void reassign() {
        final IAuditMessageService auditService = SemaFTServiceLocator.getService(IAuditMessageService.class);
        IVisitService visitService = SemaFTServiceLocator.getService(IVisitService.class);
        final IRecordingService recordingService = SemaFTServiceLocator.getService(IRecordingService.class);
        final AuditMessageFactory messageFactory = ServiceLookup.lookup(AuditMessageFactory.class);

        Visit targetVisit = model.targetVisitProperty().get();
        // A null id marks a visit that is not yet stored; it gets a fresh random UUID before
        // storeVisit, and the returned instance replaces the local one.
        if (targetVisit.getId() == null) {
            model.getTargetVisitModel().fillVisitDataWithModel(targetVisit);
            targetVisit.setId(UUID.randomUUID().toString());
            targetVisit = visitService.storeVisit(targetVisit);

            // Store audit message for persisting new Visit
            AuditMessage message = messageFactory.createStoreVisitAuditMessage(targetVisit);
            auditService.storeAuditMessage(message);

        } else {
            // For an existing visit, the object held in the target property is discarded and the
            // visit is reloaded by the UUID in the target visit model.
            targetVisit = visitService.getVisitByUID(model.getTargetVisitModel().visitUUIDProperty().get());
        }

        final String recordingUUID = model.getSourceRecordingModel().recordingUUIDProperty().get();
        // The work item is optional; without one, a null job id is passed to the reassignment.
        final Long jobId = model.targetWorkitemProperty().get() == null ? null : model.targetWorkitemProperty().get().getJobId();

        // The audit message below is built from the recording as read before the reassign call.
        Recording sourceRecording = recordingService.getRecording(recordingUUID);

        // Store recording to target visit
        recordingService.reassignRecording(recordingUUID, targetVisit.getId(), jobId);

        // Store recording reassign audit message
        final AuditMessage message = messageFactory.createReassignRecordingAuditMessage(sourceRecording, targetVisit);

        // The audit is stored only after reassignRecording returns, so a failing reassignment
        // leaves no reassign audit entry.
        auditService.storeAuditMessage(message);

        // After storing the recording and the visit reload patients and publish patient updated messages
        final IPatientService patientService = SemaFTServiceLocator.getService(IPatientService.class);
        // Patients are reloaded after all writes so the published messages carry the reassigned
        // state; a patient that cannot be found is null and is skipped when publishing.
        final Patient refreshedSourcePatient = patientService.getPatientByUID(model.getSourcePatientModel().patientUUIDProperty().get());
        final Patient refreshedTargetPatient = patientService.getPatientByUID(model.getTargetPatientModel().patientUUIDProperty().get());
        // The recording is looked up on the refreshed target patient; with no target patient, no
        // recording update is published.
        final Recording refreshedRecording = refreshedTargetPatient == null ? null : refreshedTargetPatient.getRecordingByUUID(recordingUUID);

        // Publishing is posted to the JavaFX application thread, and navigateBack below runs right
        // away without waiting for it.
        Platform.runLater(() -> {
            final IMessageService messageService = ServiceLookup.lookup(IMessageService.class);
            if (refreshedSourcePatient != null)
                messageService.publish(MessageFactory.createPatientUpdatedMessage(refreshedSourcePatient));
            if (refreshedTargetPatient != null)
                messageService.publish(MessageFactory.createPatientUpdatedMessage(refreshedTargetPatient));
            if (refreshedRecording != null)
                messageService.publish(MessageFactory.createRecordingUpdatedMessage(refreshedRecording));
        });

        // Navigate back
        navigator.navigateBack();
    }
}
