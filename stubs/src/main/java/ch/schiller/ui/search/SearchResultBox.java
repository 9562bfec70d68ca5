package ch.schiller.ui.search;

import javafx.scene.Node;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

// Replacement for the missing library type ch.schiller.ui.search.SearchResultBox, written from its callers.
// The result table of a search with the result line below it.
public class SearchResultBox extends VBox
{
    public SearchResultBox(Node table, Node resultNode)
    {
        getStyleClass().add("search-result-box");
        VBox.setVgrow(table, Priority.ALWAYS);
        getChildren().addAll(table, resultNode);
    }
}
