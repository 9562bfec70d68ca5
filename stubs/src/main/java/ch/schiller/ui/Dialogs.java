package ch.schiller.ui;

import java.util.Optional;

import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

import org.controlsfx.control.Notifications;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.ui.Dialogs, written from its callers.
// Ready-made message, confirmation and balloon dialogs built on FTDialog.
public final class Dialogs
{
    private static final Logger LOG = LoggerFactory.getLogger(Dialogs.class);

    private Dialogs()
    {
    }

    public static Optional<ButtonType> showError(String title, String text, String id)
    {
        return showMessage(title, text, AlertType.ERROR, id);
    }

    public static Optional<ButtonType> showInfo(String title, String text, String id)
    {
        return showMessage(title, text, AlertType.INFORMATION, id);
    }

    public static Optional<ButtonType> showWarning(String title, String text, String id)
    {
        return showMessage(title, text, AlertType.WARNING, id);
    }

    /**
     * @return YES or NO, empty when the dialog was closed otherwise
     */
    public static Optional<ButtonType> showConfirmation(String title, String text, String id)
    {
        return createConfirmationDialog(title, text, id).showDialogAndWait();
    }

    public static FTDialog createConfirmationDialog(String title, String text, String id)
    {
        FTDialog dialog = new FTDialog(title, text, AlertType.CONFIRMATION, id);
        dialog.addButton(ButtonType.YES, "YesButton");
        dialog.addButton(ButtonType.NO, "NoButton");
        return dialog;
    }

    public static FTDialog createYesNoCancelDialog(String title, String text, String id)
    {
        FTDialog dialog = createConfirmationDialog(title, text, id);
        dialog.addButton(ButtonType.CANCEL, "CancelButton");
        return dialog;
    }

    /**
     * @return YES, NO or CANCEL, empty when the dialog was closed otherwise
     */
    public static Optional<ButtonType> showYesNoCancel(String title, String text, String id)
    {
        return createYesNoCancelDialog(title, text, id).showDialogAndWait();
    }

    public static void showSuccessBalloon(String title, String text)
    {
        showBalloon(title, text, false);
    }

    public static void showErrorBalloon(String title, String text)
    {
        showBalloon(title, text, true);
    }

    private static Optional<ButtonType> showMessage(String title, String text, AlertType type, String id)
    {
        FTDialog dialog = new FTDialog(title, text, type, id);
        dialog.addButton(ButtonType.OK, "OkButton");
        return dialog.showDialogAndWait();
    }

    private static void showBalloon(String title, String text, boolean error)
    {
        LOG.info("{}: {}", title, text);
        if (Window.getWindows().stream().anyMatch(Window::isShowing)) {
            Notifications n = Notifications.create().title(title).text(text);
            if (error) {
                n.showError();
            } else {
                n.showInformation();
            }
        }
    }
}
