package ch.schiller.ui.search;

import java.util.function.Supplier;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

// Replacement for the missing library type ch.schiller.ui.search.SearchResultNode, written from its callers.
// Shows how many items a search found; at the search limit it says so and offers to search again.
public class SearchResultNode extends HBox
{
    private final IntegerProperty numberOfFoundObjects = new SimpleIntegerProperty(this, "numberOfFoundObjects");
    private final Label countLabel = new Label();
    private final Hyperlink searchAgain = new Hyperlink("Search again");

    public SearchResultNode(Supplier<Integer> searchLimit)
    {
        getStyleClass().add("search-result-node");
        countLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            int found = numberOfFoundObjects.get();
            Integer limit = searchLimit.get();
            return limit != null && found >= limit ? found + " found (search limit reached)" : found + " found";
        }, numberOfFoundObjects));
        searchAgain.setId("SearchAgainLink");
        getChildren().addAll(countLabel, searchAgain);
    }

    public SearchResultNode(ObservableValue<? extends Number> searchLimit)
    {
        this(() -> searchLimit.getValue() == null ? null : searchLimit.getValue().intValue());
    }

    public IntegerProperty numberOfFoundObjectsProperty()
    {
        return numberOfFoundObjects;
    }

    public ObjectProperty<EventHandler<ActionEvent>> onActionProperty()
    {
        return searchAgain.onActionProperty();
    }
}
