/*
 * Base class for the actions that start a recording from the recorder model. Its click handler
 * runs three steps in order: it resolves the patient and visit from the entered IDs, then checks
 * the mandatory fields, then calls the subclass's startRecording. A false result from either check
 * stops the chain. Subclasses supply only the mandatory field list and the navigation target.
 */
package ch.schiller.semaft.activity.recorder;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.recording.ui.EMandatoryRecordingField;
import ch.schiller.recording.ui.MissingMandatoryValueDialog;
import ch.schiller.recording.ui.RecorderMandatoryFieldChecker;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.PatientVisitLoader;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;

import javax.annotation.Nullable;

public abstract class StartRecorderAction extends ActivityAction implements ILifecycleComponent {

    /**
     * The graphic may be null, and the same model and navigator are captured by the handler for
     * every click.
     */
    protected StartRecorderAction(String key, String text, @Nullable Node graphic, RecorderModel model, Navigator navigator) {
        super(key, text, graphic);

        setEventHandler(e -> {
            // Short-circuit order matters: the mandatory-field check only runs after the model has
            // been filled from the loaded patient and visit.
            if (loadPatientAndVisit(model) && validatePatientDataComplete(model)) {
                startRecording(navigator, model);
            }
        });
    }

    private boolean loadPatientAndVisit(RecorderModel model) {
        // Check whether patient ID and/or visit ID have been entered

        boolean patientIdEmpty = Strings.isBlank(model.patientIdProperty().get());
        boolean visitIdEmpty = Strings.isBlank(model.visitIdProperty().get());

        // Emergency mode is set only when both IDs are blank. For example, an empty patient ID and
        // a visit ID of spaces give true, while any non-blank ID gives false. This is set before
        // any check can return false.
        model.emergencyProperty().set(patientIdEmpty && visitIdEmpty);

        // We need to find patient and visit
        Patient patient = null;
        if (!patientIdEmpty) {
            // If no patient is found for the ID, patient stays null and the manually entered data
            // is used as if no ID had been given.
            patient = SemaFTServiceLocator.getService(IPatientService.class)
                .getPatientByPatientID(model.patientIdProperty().get());
        }

        Visit visit = null;
        if (!visitIdEmpty) {
            visit = SemaFTServiceLocator.getService(IVisitService.class)
                .getVisitByVisitId(model.visitIdProperty().get());
        }

        // Visit and Patient must be consistent
        if (patient != null && visit != null) {
            // The visit's own patient must have the same patient ID as the patient found;
            // otherwise an error is shown and the start is aborted.
            if (!visit.getPatient().getPatientId().equals(patient.getPatientId())) {
                Dialogs.showError(
                    I18N.translate(StartRecorderAction.class, "RecorderUtils.InconsistentDataDialog.Title"),
                    I18N.translate(StartRecorderAction.class, "RecorderUtils.InconsistentDataDialog.Text"),
                    "InconsistentDataDialog"
                );
                return false;
            }
        }

        // only change patient data if we have a patient from DB, otherwise keep manually filled patient
        if (patient == null) {
            //keep manual patient data
            patient = model.fillPatientDataWithModel(new Patient());
        } else {
            String uuid = patient.getId();
            // The patient is reloaded with its visits by UUID, and the existence check aborts the
            // start if nothing comes back for that UUID.
            patient = PatientVisitLoader.loadPatientWithVisits(uuid);
            if (!EntityExistCheck.patientExists(uuid, patient, null, null)) {
                return false;
            }

            // The UUID is written to the model only after the existence check passes.
            model.patientUUIDProperty().set(uuid);
            model.fillPatientDataWithModel(patient);
        }

        // True whenever no visit was found, including when the visit ID was blank, so the
        // recording gets a visit built from the model fields.
        model.newVisitProperty().set(visit == null);
        if (visit == null) {
            visit = model.fillVisitDataWithModel(new Visit());
        } else {
            String uuid = visit.getId();
            if (!EntityExistCheck.patientExists(uuid, visit.getPatient(), null, null)) {
                return false;
            }

            // Same pattern as the patient: the UUID is stored only after the check succeeds.
            model.visitUUIDProperty().set(uuid);
            model.fillVisitDataWithModel(visit);
        }

        // Patient and visit are published only after every check has passed; each earlier return
        // leaves the previous values in these properties.
        model.patientProperty().set(patient);
        model.visitProperty().set(visit);

        return true;
    }

    private boolean validatePatientDataComplete(RecorderModel model) {
        var checker = new RecorderMandatoryFieldChecker();
        // The subclass's mandatory fields are checked against the current model, and an empty
        // result lets the start go ahead without a dialog.
        var missing = checker.checkModel(getMandatoryFields(), model);

        if (missing.isEmpty()) {
            return true;
        }

        var dialog = new MissingMandatoryValueDialog(missing);
        var answer = dialog.showDialogAndWait();
        // The user can continue despite missing values by answering YES; closing the dialog counts
        // as NO.
        return answer.orElse(ButtonType.NO) == ButtonType.YES;
    }

    /**
     * Called only after both checks succeed, with patient and visit already set in the model.
     */
    protected abstract void startRecording(Navigator navigator, RecorderModel model);

    protected abstract List<EMandatoryRecordingField> getMandatoryFields();
}
