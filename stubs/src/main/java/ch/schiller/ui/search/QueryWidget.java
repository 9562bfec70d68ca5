package ch.schiller.ui.search;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ui.search.custom.CustomSearch;
import ch.schiller.ui.search.custom.CustomSearchQueryEntry;
import ch.schiller.ui.search.custom.CustomSearchService;
import ch.schiller.ui.search.custom.ECustomSearchType;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

// Replacement for the missing library type ch.schiller.ui.search.QueryWidget, written from its callers.
// Chooses one of several searches, shows its input, and runs it in the background with the search
// button; the reset button clears the input. Beside a search that can be saved (a custom search entry) it lists the
// saved searches of its kind, saves the current one under a name and description, and removes a saved one.
public class QueryWidget<R> extends VBox implements ILifecycleComponent
{
    private final ChoiceBox<AbstractQueryEntry<R>> choice = new ChoiceBox<>();
    private final VBox entryPane = new VBox();
    private final Button searchButton = new Button("Search");
    private final Button resetButton = new Button("Reset");
    private final Button saveButton = new Button("Save search");
    private final Button removeButton = new Button("Remove search");
    private final HBox buttons = new HBox(resetButton, searchButton, saveButton, removeButton);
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
        saveButton.setId("SaveSearchButton");
        saveButton.setOnAction(e -> saveSearch());
        saveButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> service(currentFilter.get()) != null, currentFilter));
        saveButton.managedProperty().bind(saveButton.visibleProperty());
        removeButton.setId("RemoveSearchButton");
        removeButton.setOnAction(e -> removeSearch());
        removeButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> service(currentFilter.get()) != null
                && ((CustomSearchQueryEntry<?, ?, ?, ?>) currentFilter.get()).customSearchProperty().get(), currentFilter));
        removeButton.managedProperty().bind(removeButton.visibleProperty());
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
        // the built-in search of a kind brings the saved searches of that kind
        CustomSearchService service = service(entry);
        if (service != null && !((CustomSearchQueryEntry<?, ?, ?, ?>) entry).customSearchProperty().get()) {
            for (CustomSearch search : service.getCustomSearches()) {
                addSearch(service.createSearchQueryEntry(search));
            }
        }
    }

    /** The service keeping the saved searches of the entry's kind, null for a search that can't be saved. */
    private static CustomSearchService service(AbstractQueryEntry<?> entry)
    {
        if (!(entry instanceof CustomSearchQueryEntry)) {
            return null;
        }
        ECustomSearchType type = ((CustomSearchQueryEntry<?, ?, ?, ?>) entry).getType();
        return ServiceLookup.lookupAll(CustomSearchService.class).stream().filter(s -> s.getType() == type).findFirst().orElse(null);
    }

    /** Saves the criteria of the current search under the name and description the user gives, and chooses it. */
    @SuppressWarnings("unchecked")
    private void saveSearch()
    {
        CustomSearchQueryEntry<?, ?, ?, ?> entry = (CustomSearchQueryEntry<?, ?, ?, ?>) currentFilter.get();
        TextField name = new TextField();
        name.setId("SearchNameField");
        TextField description = new TextField();
        description.setId("SearchDescriptionField");
        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle(saveButton.getText());
        dialog.getDialogPane().setContent(new VBox(new Label("Name"), name, new Label("Description"), description));
        dialog.getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);
        dialog.getDialogPane().lookupButton(ButtonType.OK).disableProperty().bind(name.textProperty().isEmpty());
        if (dialog.showAndWait().orElse(ButtonType.CANCEL) != ButtonType.OK) {
            return;
        }
        CustomSearch search = entry.getSearch();
        search.setId(UUID.randomUUID().toString());
        search.setName(name.getText());
        search.setDescription(description.getText());
        CustomSearchService service = service(entry);
        service.saveCustomSearch(search);
        AbstractQueryEntry<R> saved = service.createSearchQueryEntry(search);
        choice.getItems().add(saved);
        choice.setValue(saved);
    }

    private void removeSearch()
    {
        AbstractQueryEntry<R> entry = currentFilter.get();
        service(entry).removeCustomSearch(((CustomSearchQueryEntry<?, ?, ?, ?>) entry).getSearch());
        choice.getItems().remove(entry);
        choice.setValue(choice.getItems().isEmpty() ? null : choice.getItems().get(0));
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
