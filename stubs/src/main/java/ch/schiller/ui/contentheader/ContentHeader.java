package ch.schiller.ui.contentheader;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

// Replacement for the missing library type ch.schiller.ui.contentheader.ContentHeader, written from its callers.
// Lays out header nodes side by side: each one's title row above its content.
public class ContentHeader extends GridPane
{
    private final ObservableList<IContentHeaderNode> nodes = FXCollections.observableArrayList();

    public ContentHeader()
    {
        getStyleClass().add("content-header");
        nodes.addListener((ListChangeListener<IContentHeaderNode>) c -> layoutNodes());
    }

    public ObservableList<IContentHeaderNode> getNodes()
    {
        return nodes;
    }

    private void layoutNodes()
    {
        getChildren().clear();
        for (int i = 0; i < nodes.size(); i++) {
            IContentHeaderNode node = nodes.get(i);
            if (node.getHeader() != null) {
                add(node.getHeader(), i, 0);
            }
            Region content = node.getContent();
            if (content != null) {
                if (node.getContentStyleClass() != null) {
                    content.getStyleClass().add(node.getContentStyleClass());
                }
                add(content, i, 1);
                GridPane.setHgrow(content, node.getGrowPriority());
                GridPane.setVgrow(content, Priority.ALWAYS);
            }
        }
    }
}
