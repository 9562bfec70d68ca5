package ch.schiller.persistence.spi.criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.Query, written from its callers:
// a search for entities of one type: condition, fields to fetch, order and result limit.
public class Query<E>
{
    private final Class<E> entityType;
    private ICondition condition;
    private List<Field<?>> resultFields = new ArrayList<>();
    private List<OrderBy> orderBy = new ArrayList<>();
    private int maxResults;
    private boolean distinctResults;

    public Query(final Class<E> entityType, final ICondition condition)
    {
        this.entityType = entityType;
        this.condition = condition;
    }

    public Class<E> getEntityType()
    {
        return entityType;
    }

    public ICondition getCondition()
    {
        return condition;
    }

    public void setCondition(final ICondition condition)
    {
        this.condition = condition;
    }

    public List<Field<?>> getResultFields()
    {
        return resultFields;
    }

    public void setResultFields(final List<Field<?>> resultFields)
    {
        this.resultFields = resultFields == null ? new ArrayList<>() : resultFields;
    }

    public List<OrderBy> getOrderBy()
    {
        return orderBy;
    }

    public void setOrderBy(final OrderBy orderBy)
    {
        this.orderBy = orderBy == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(orderBy));
    }

    public void setOrderBy(final List<OrderBy> orderBy)
    {
        this.orderBy = orderBy == null ? new ArrayList<>() : new ArrayList<>(orderBy);
    }

    /**
     * @return the maximum number of results, zero or less for no limit
     */
    public int getMaxResults()
    {
        return maxResults;
    }

    public void setMaxResults(final int maxResults)
    {
        this.maxResults = maxResults;
    }

    public boolean isDistinctResults()
    {
        return distinctResults;
    }

    public void setDistinctResults(final boolean distinctResults)
    {
        this.distinctResults = distinctResults;
    }
}
