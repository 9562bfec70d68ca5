package ch.schiller.recording.ui;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

// Replacement for the missing library type ch.schiller.recording.ui.MissingMandatoryValueDialog, written from its callers:
// tells which mandatory fields are empty and asks whether to record anyway (YES) or not (NO).
public class MissingMandatoryValueDialog
{
    private final List<EMandatoryRecordingField> missingFields;

    public MissingMandatoryValueDialog(List<EMandatoryRecordingField> missingFields)
    {
        this.missingFields = List.copyOf(missingFields);
    }

    public Optional<ButtonType> showDialogAndWait()
    {
        final Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "", ButtonType.YES, ButtonType.NO);
        alert.setTitle(I18N.translate(MissingMandatoryValueDialog.class, "MissingMandatoryValueDialog.Title"));
        alert.setHeaderText(I18N.translate(MissingMandatoryValueDialog.class, "MissingMandatoryValueDialog.Header"));
        alert.setContentText(missingFields.stream().map(EnumTranslator::translate).collect(Collectors.joining("\n"))
            + "\n\n" + I18N.translate(MissingMandatoryValueDialog.class, "MissingMandatoryValueDialog.Question"));
        alert.getDialogPane().setId("MissingMandatoryValueDialog");
        return alert.showAndWait();
    }
}
