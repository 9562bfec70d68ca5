package ch.schiller.ui;

import javafx.animation.FadeTransition;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

// Replacement for the missing library type ch.schiller.ui.ContentPane, written from its callers.
// Shows the node of the current activity view; switchContent fades the new node in.
public class ContentPane extends StackPane
{
    private static final Duration FADE = Duration.millis(150);

    public void setContent(Node content)
    {
        if (content == null) {
            getChildren().clear();
        } else {
            content.setOpacity(1);
            getChildren().setAll(content);
        }
    }

    public void switchContent(Node content)
    {
        setContent(content);
        if (content != null) {
            FadeTransition fade = new FadeTransition(FADE, content);
            fade.setFromValue(0);
            fade.setToValue(1);
            fade.play();
        }
    }

    public Node getContent()
    {
        return getChildren().isEmpty() ? null : getChildren().get(0);
    }

    public void clear()
    {
        getChildren().clear();
    }
}
