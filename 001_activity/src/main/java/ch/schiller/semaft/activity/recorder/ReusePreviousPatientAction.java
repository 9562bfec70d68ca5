/*
 * Copies the patient, visit and recording data kept from the previous recording back into the
 * recorder model's current input properties. The constructor wires the click handler to execute.
 * If the patient fields are empty it fills them directly; otherwise it asks for confirmation
 * first. Reused patient and visit data get new random UUIDs, while the PDQ mode and emergency flag
 * are always copied.
 */
package ch.schiller.semaft.activity.recorder;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.Optional;
import java.util.UUID;

import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

public final class ReusePreviousPatientAction extends ActivityAction {

    /**
     * Key passed to the base action, paired with the translated label and a stacked
     * patient/retweet icon.
     */
    public static final String KEY = "ReusePreviousPatientAction";

    private final RecorderModel dataModel;

    public ReusePreviousPatientAction(RecorderModel dataModel) {
        super(
            KEY,
            I18N.translate(ReusePreviousPatientAction.class, "ReusePreviousPatientAction.Text"),
            SchillerIconViewFactory.createStackedIcon(ESchillerIcon.PATIENT, ESchillerIcon.RETWEET)
        );

        this.dataModel = dataModel;
        getStyleClass().add("navigation-action");
        setEventHandler(e -> execute());
    }

    private void execute() {
        // The confirmation dialog only appears when patient data is already present, because of
        // the short-circuit; if the user declines, the model is left unchanged.
        if (dataModel.isPatientDataEmpty() || askToOverrideFields()) {
            fillPreviousPatient();
        }
    }

    private void fillPreviousPatient() {
        // Each of the three previous sources is applied on its own, so a null previous patient,
        // visit or recording leaves that group of fields as it is.
        if (dataModel.previousPatientProperty().get() != null) {
            Patient previousPatient = dataModel.previousPatientProperty().get();
            dataModel.fillModelWithPatientData(previousPatient);
            // Replaces any identifier left by the fill with a new random UUID, so the copied data
            // is not tied to the previous patient's identifier.
            dataModel.patientUUIDProperty().set(UUID.randomUUID().toString());

            // Weight, height and pacemaker are also written to the recording-level properties, not
            // only to the patient fields filled above.
            dataModel.recordingWeightProperty().set(previousPatient.getWeight());
            dataModel.recordingHeightProperty().set(previousPatient.getHeight());
            dataModel.recordingPacemakerProperty().set(previousPatient.getPacemaker());
        }

        if (dataModel.previousVisitProperty().get() != null) {
            dataModel.fillModelWithVisitData(dataModel.previousVisitProperty().get());
            dataModel.visitUUIDProperty().set(UUID.randomUUID().toString());
        }

        if (dataModel.previousRecordingProperty().get() != null) {
            Recording previousRecording = dataModel.previousRecordingProperty().get();
            dataModel.roomProperty().set(previousRecording.getRoom());
            // The indication is only overwritten when the previous recording has a document;
            // otherwise the current indication text stays.
            if (previousRecording.getIndicationDocument() != null) {
                dataModel.indicationProperty().set(previousRecording.getIndicationDocument().getPlainText());
            }
            dataModel.recordingCommentProperty().set(previousRecording.getComment());
            dataModel.genericData1Property().set(previousRecording.getGenericData1());
            dataModel.genericData2Property().set(previousRecording.getGenericData2());
            dataModel.genericData3Property().set(previousRecording.getGenericData3());
        }

        // Runs even when all three previous values are null, so these two flags are always taken
        // from the previous recording state.
        dataModel.pdqModeProperty().set(dataModel.previousPDQModeProperty().get());
        dataModel.emergencyProperty().set(dataModel.previousEmergencyProperty().get());
    }

    private boolean askToOverrideFields() {
        Optional<ButtonType> answer = Dialogs.showConfirmation(
            I18N.translate(ReusePreviousPatientAction.class, "ReusePreviousPatientAction.Dialog.Title"),
            I18N.translate(ReusePreviousPatientAction.class, "ReusePreviousPatientAction.Dialog.Text"),
            "ReusePreviousPatientDialog"
        );

        // A dialog closed without a choice gives an empty Optional, which is treated as NO; only a
        // button whose data is YES returns true.
        return answer.orElse(ButtonType.NO).getButtonData() == ButtonBar.ButtonData.YES;
    }
}
