package ch.schiller.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.animation.PauseTransition;
import javafx.geometry.Insets;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.PopupWindow;
import javafx.stage.Window;
import javafx.util.Duration;

import org.controlsfx.control.Notifications;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.ui.Dialogs, written from its callers.
// Ready-made message, confirmation and balloon dialogs built on FTDialog.
public final class Dialogs
{
    private static final Logger LOG = LoggerFactory.getLogger(Dialogs.class);
    private static final double BALLOON_MARGIN = 10;
    private static final Duration BALLOON_HIDE_AFTER = Duration.seconds(5);
    private static final List<Popup> BALLOONS = new ArrayList<>();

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
        Window window = Window.getWindows().stream().filter(w -> w.isFocused() && !(w instanceof PopupWindow)).findFirst()
            .orElse(Window.getWindows().stream().filter(w -> w.isShowing() && !(w instanceof PopupWindow)).findFirst().orElse(null));
        if (window == null) {
            return;
        }
        Label titleLabel = new Label(title);
        titleLabel.setStyle("-fx-font-weight: bold;");
        String icon = error ? "/org/controlsfx/dialog/dialog-error.png" : "/org/controlsfx/dialog/dialog-information.png";
        Label textLabel = new Label(text, new ImageView(Notifications.class.getResource(icon).toExternalForm()));
        textLabel.setWrapText(true);
        VBox body = new VBox(5, titleLabel, textLabel);
        body.setPadding(new Insets(10));
        // On the sheet's own background and hidden at once: a fading balloon is blended towards white where
        // windows can't be transparent, and its light text on the dark sheet can't be read then.
        body.setStyle("-fx-background-color: -fx-background; -fx-border-color: gray;");
        Popup popup = new Popup();
        popup.getContent().add(body);
        popup.show(window);
        double offset = BALLOONS.stream().mapToDouble(shown -> shown.getHeight() + BALLOON_MARGIN).sum();
        popup.setX(window.getX() + window.getWidth() - popup.getWidth() - BALLOON_MARGIN);
        popup.setY(window.getY() + window.getHeight() - popup.getHeight() - BALLOON_MARGIN - offset);
        BALLOONS.add(popup);
        PauseTransition hideAfter = new PauseTransition(BALLOON_HIDE_AFTER);
        hideAfter.setOnFinished(e -> {
            popup.hide();
            BALLOONS.remove(popup);
        });
        hideAfter.play();
    }
}
