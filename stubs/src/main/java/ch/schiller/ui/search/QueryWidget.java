package ch.schiller.ui.search;

import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

// Replacement for the missing library type ch.schiller.ui.search.QueryWidget, written from its callers.
// Chooses one of several searches, shows its input, and runs it in the background with the search
// button; the reset button clears the input.
public class QueryWidget<R> extends VBox implements ILifecycleComponent
{
    private final ChoiceBox<AbstractQueryEntry<R>> choice = new ChoiceBox<>();
    private final VBox entryPane = new VBox();
    private final Button searchButton = new Button("Search");
    private final Button resetButton = new Button("Reset");
    private final HBox buttons = new HBox(resetButton, searchButton);
    private final ReadOnlyObjectWrapper<AbstractQueryEntry<R>> currentFilter = new ReadOnlyObjectWrapper<>(this, "currentFilter");
    private final ObservableValue<? extends QueryEntry> defaultSearch;
    private EventHandler<ActionEvent> onResetAction;
    private Task<SearchResult<R>> running;

    public QueryWidget()
    {
        this(null);
    }

    /**
     * @param defaultSearch the search chosen first, as far as it was added
     */
    public QueryWidget(ObservableValue<? extends QueryEntry> defaultSearch)
    {
        this.defaultSearch = defaultSearch;
        getStyleClass().add("query-widget");
        searchButton.setId("SearchButton");
        searchButton.setDefaultButton(true);
        resetButton.setId("ResetButton");
        resetButton.setOnAction(e -> {
            reset();
            if (onResetAction != null) {
                onResetAction.handle(e);
            }
        });
        choice.setConverter(new StringConverter<>()
        {
            @Override
            public String toString(AbstractQueryEntry<R> entry)
            {
                return entry == null ? "" : entry.getName();
            }

            @Override
            public AbstractQueryEntry<R> fromString(String s)
            {
                throw new UnsupportedOperationException();
            }
        });
        choice.valueProperty().addListener((o, oldEntry, newEntry) -> show(oldEntry, newEntry));
        choice.managedProperty().bind(choice.visibleProperty());
        choice.visibleProperty().bind(javafx.beans.binding.Bindings.size(choice.getItems()).greaterThan(1));
        buttons.getStyleClass().add("query-widget-buttons");
        VBox.setVgrow(entryPane, Priority.ALWAYS);
        getChildren().addAll(choice, entryPane, buttons);
    }

    public void addSearch(AbstractQueryEntry<R> entry)
    {
        choice.getItems().add(entry);
        boolean isDefault = defaultSearch != null && defaultSearch.getValue() != null
                && defaultSearch.getValue().getKey().equals(entry.getKey());
        if (choice.getValue() == null || isDefault) {
            choice.setValue(entry);
        }
    }

    public List<AbstractQueryEntry<R>> getSearches()
    {
        return new ArrayList<>(choice.getItems());
    }

    /**
     * Chooses the search with the given id, if there is one.
     */
    public void selectQuery(String id)
    {
        for (AbstractQueryEntry<R> entry : choice.getItems()) {
            if (entry.getId() != null && entry.getId().equals(id)) {
                choice.setValue(entry);
                return;
            }
        }
    }

    public ReadOnlyObjectProperty<AbstractQueryEntry<R>> currentFilterProperty()
    {
        return currentFilter.getReadOnlyProperty();
    }

    /** The buttons in the row below the input: reset, then search. */
    public ObservableList<Node> getButtons()
    {
        return buttons.getChildren();
    }

    public void setSearchGraphic(Node graphic)
    {
        searchButton.setGraphic(graphic);
    }

    public void setOnSearchAction(EventHandler<ActionEvent> handler)
    {
        searchButton.setOnAction(handler);
    }

    public void setOnResetAction(EventHandler<ActionEvent> handler)
    {
        this.onResetAction = handler;
    }

    public void reset()
    {
        if (currentFilter.get() != null) {
            currentFilter.get().reset();
        }
    }

    /**
     * Runs the current search in the background and hands its result to the consumer on the FX thread.
     */
    public void search(Consumer<SearchResult<R>> resultConsumer)
    {
        AbstractQueryEntry<R> entry = currentFilter.get();
        if (entry == null || entry.disabledProperty().get()) {
            return;
        }
        if (running != null && running.isRunning()) {
            running.cancel();
        }
        Task<SearchResult<R>> task = entry.createSearchTask();
        running = task;
        searchButton.disableProperty().bind(task.runningProperty());
        task.setOnSucceeded(e -> resultConsumer.accept(task.getValue()));
        Thread thread = new Thread(task, "query-search");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void onResume()
    {
        if (currentFilter.get() != null) {
            currentFilter.get().onResume();
        }
    }

    @Override
    public void onPause()
    {
        if (currentFilter.get() != null) {
            currentFilter.get().onPause();
        }
    }

    private void show(AbstractQueryEntry<R> oldEntry, AbstractQueryEntry<R> newEntry)
    {
        if (oldEntry != null) {
            oldEntry.onPause();
        }
        currentFilter.set(newEntry);
        entryPane.getChildren().setAll(newEntry == null ? List.of() : List.of(newEntry.getWidget()));
        if (newEntry != null) {
            newEntry.onResume();
        }
    }
}
