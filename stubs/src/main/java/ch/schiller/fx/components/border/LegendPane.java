package ch.schiller.fx.components.border;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

// Stand-in for the missing library type ch.schiller.fx.components.border.LegendPane, written from its callers:
// a framed box around some content with a legend (title) set into its top border.
public class LegendPane<T extends Node> extends StackPane
{
    private final T content;

    public LegendPane(String legend, T content, Pos legendPosition)
    {
        this.content = content;
        final Label legendLabel = new Label(legend);
        legendLabel.getStyleClass().add("legend");
        final VBox frame = new VBox(content);
        frame.getStyleClass().add("legend-frame");
        frame.setStyle("-fx-border-color: derive(-fx-base, -30%); -fx-border-radius: 3; -fx-padding: 12 6 6 6;");
        getChildren().addAll(frame, legendLabel);
        StackPane.setAlignment(legendLabel, legendPosition);
        legendLabel.setTranslateY(-8);
        legendLabel.setStyle("-fx-background-color: -fx-background; -fx-padding: 0 4 0 4;");
        setStyle("-fx-padding: 8 0 0 0;");
        getStyleClass().add("legend-pane");
    }

    public T getContent()
    {
        return content;
    }
}
