package ch.schiller.ui;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

// Replacement for the missing library type ch.schiller.ui.LegendErrorPane, written from its callers.
// A titled box around a content node with an error line below it, shown only while there is an error.
public class LegendErrorPane<T extends Node> extends VBox
{
    private final T content;
    private final Label errorLabel = new Label();

    public LegendErrorPane(T content, String legend)
    {
        this.content = content;
        getStyleClass().add("legend-error-pane");
        Label legendLabel = new Label(legend);
        legendLabel.getStyleClass().add("legend");
        errorLabel.getStyleClass().add("error-label");
        errorLabel.setWrapText(true);
        errorLabel.managedProperty().bind(errorLabel.visibleProperty());
        errorLabel.setVisible(false);
        getChildren().addAll(legendLabel, content, errorLabel);
    }

    public T getContent()
    {
        return content;
    }

    /**
     * @param message the error to show, null or empty to hide it
     */
    public void setErrorMessage(String message)
    {
        errorLabel.setText(message);
        errorLabel.setVisible(message != null && !message.isEmpty());
    }

    public boolean showsError()
    {
        return errorLabel.isVisible();
    }
}
