package ch.schiller.fx.components.dialog;

import ch.schiller.commons.I18N;
import ch.schiller.ui.FTDialog;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

// Stand-in for the missing library type ch.schiller.fx.components.dialog.CancelOngoingRecordingDialog, written from its callers:
// asks whether the ongoing recording is to be cancelled; OK (OK_DONE) cancels it, CANCEL keeps recording.
public class CancelOngoingRecordingDialog extends FTDialog
{
    public CancelOngoingRecordingDialog()
    {
        super(I18N.translate(CancelOngoingRecordingDialog.class, "CancelOngoingRecordingDialog.Title"),
                I18N.translate(CancelOngoingRecordingDialog.class, "CancelOngoingRecordingDialog.Text"), Alert.AlertType.CONFIRMATION,
                "CancelOngoingRecordingDialog");
        addButton(ButtonType.OK, "OkButton");
        addButton(ButtonType.CANCEL, "CancelButton");
    }
}
