package ch.schiller.ui.search.custom;

import ch.schiller.ui.search.AbstractQueryEntry;
import ch.schiller.ui.search.QueryEntry;

import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

// Replacement for the missing library type ch.schiller.ui.search.custom.CustomSearchQueryEntry, written from
// its callers. A search entry backed by a CustomSearchModel: either the built-in search or a saved one.
public abstract class CustomSearchQueryEntry<M extends CustomSearchModel<S, T>, S extends CustomSearch, T, R>
        extends AbstractQueryEntry<R>
{
    protected final M customSearchModel;
    private final ECustomSearchType type;
    private final ReadOnlyBooleanWrapper customSearch;
    private final BooleanProperty editMode = new SimpleBooleanProperty(this, "editMode");
    private final Supplier<M> modelFactory;
    private S search;
    private Node widget;

    protected CustomSearchQueryEntry(ECustomSearchType type, String id, String name, String description, boolean isCustom,
                                     Supplier<M> modelFactory)
    {
        super(typeKey(type, id), id, name, description);
        this.type = type;
        this.customSearch = new ReadOnlyBooleanWrapper(this, "customSearch", isCustom);
        this.customSearchModel = modelFactory.get();
        this.modelFactory = modelFactory;
    }

    private static QueryEntry typeKey(ECustomSearchType type, String id)
    {
        return () -> id;
    }

    protected abstract Node getQueryComponent();

    @Override
    public Node getWidget()
    {
        if (widget == null) {
            widget = new VBox(createHeader(), getQueryComponent());
        }
        return widget;
    }

    public ECustomSearchType getType()
    {
        return type;
    }

    public ReadOnlyBooleanProperty customSearchProperty()
    {
        return customSearch.getReadOnlyProperty();
    }

    public BooleanProperty editModeProperty()
    {
        return editMode;
    }

    /**
     * Sets the search back: a saved search to the criteria it was given, the built-in one to an empty search of its kind.
     */
    @Override
    public void reset()
    {
        customSearchModel.setSearch(search != null ? search : modelFactory.get().getSearch());
    }

    public void setSearch(S search)
    {
        this.search = search;
        customSearchModel.setSearch(search);
    }

    public S getSearch()
    {
        return customSearchModel.getSearch();
    }
}
