package ch.schiller.persistence.spi.criteria;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.OrderBy, written from its callers:
// the sort order of a query's results by one attribute path of the root entity.
public class OrderBy
{
    private final String fieldName;
    private final EOrderType orderType;

    public OrderBy(final String fieldName, final EOrderType orderType)
    {
        this.fieldName = fieldName;
        this.orderType = orderType;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public EOrderType getOrderType()
    {
        return orderType;
    }
}
