package ch.schiller.ui.search.custom;

import ch.schiller.persistence.spi.criteria.ICondition;

import java.util.Set;

// Replacement for the missing library type ch.schiller.ui.search.custom.CustomSearchModel, written from its
// callers. The editable criteria of a saved search; subclasses copy their criteria from and into the search.
public abstract class CustomSearchModel<S extends CustomSearch, T>
{
    private String id;
    private String name;
    private String description;

    /**
     * @return a new, empty search of the model's kind
     */
    protected abstract S createSearch();

    public abstract Set<ICondition> buildConditions();

    public S getSearch()
    {
        S search = createSearch();
        if (id != null) {
            search.setId(id);
        }
        search.setName(name);
        search.setDescription(description);
        return search;
    }

    public void setSearch(S search)
    {
        id = search.getId();
        name = search.getName();
        description = search.getDescription();
    }
}
