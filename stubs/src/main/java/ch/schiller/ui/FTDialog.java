package ch.schiller.ui;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;

// Replacement for the missing library type ch.schiller.ui.FTDialog, written from its callers.
// The application's modal dialog: title, message or graphic, and buttons that each carry an id.
public class FTDialog extends Dialog<ButtonType>
{
    public FTDialog(String title, String message, AlertType alertType, String id)
    {
        setTitle(title);
        getDialogPane().setId(id);
        getDialogPane().getStyleClass().add("ft-dialog");
        if (alertType != null) {
            getDialogPane().getStyleClass().add(alertType.name().toLowerCase());
        }
        if (message != null) {
            Label label = new Label(message);
            label.setWrapText(true);
            getDialogPane().setContent(label);
        }
        setHeaderText(null);
    }

    public FTDialog(String title, Node graphic, String id)
    {
        setTitle(title);
        setGraphic(graphic);
        setHeaderText(null);
        getDialogPane().setId(id);
        getDialogPane().getStyleClass().add("ft-dialog");
    }

    public FTDialog(Node content, String id)
    {
        setHeaderText(null);
        getDialogPane().setId(id);
        getDialogPane().getStyleClass().add("ft-dialog");
        getDialogPane().setContent(content);
    }

    /**
     * Adds a button of the given type; the id names its node.
     */
    public void addButton(ButtonType buttonType, String id)
    {
        getDialogPane().getButtonTypes().add(buttonType);
        Node button = getDialogPane().lookupButton(buttonType);
        if (button != null) {
            button.setId(id);
        }
    }

    public Optional<ButtonType> showDialogAndWait()
    {
        ensureCloseable();
        return showAndWait();
    }

    public void showDialog()
    {
        ensureCloseable();
        show();
    }

    // A dialog without any button cannot be closed by the window; give it one that cancels.
    private void ensureCloseable()
    {
        if (getDialogPane().getButtonTypes().isEmpty()) {
            getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
            getDialogPane().lookupButton(ButtonType.CLOSE).setVisible(false);
        }
    }
}
