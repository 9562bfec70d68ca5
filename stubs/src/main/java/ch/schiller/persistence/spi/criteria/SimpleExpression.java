package ch.schiller.persistence.spi.criteria;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.SimpleExpression, written from its callers:
// the value a field is compared with.
public class SimpleExpression<T>
{
    private final T value;

    public SimpleExpression(final T value)
    {
        this.value = value;
    }

    public T getValue()
    {
        return value;
    }
}
