package ch.schiller.persistence.spi.criteria;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.SimpleCondition, written from its callers:
// one comparison of a field with a value.
public class SimpleCondition<T> implements ICondition<T>
{
    private final Field<T> field;
    private final EConditionType conditionType;
    private final SimpleExpression<T> expression;

    public SimpleCondition(final Field<T> field, final EConditionType conditionType, final SimpleExpression<T> expression)
    {
        this.field = field;
        this.conditionType = conditionType;
        this.expression = expression;
    }

    public Field<T> getField()
    {
        return field;
    }

    public EConditionType getConditionType()
    {
        return conditionType;
    }

    public SimpleExpression<T> getExpression()
    {
        return expression;
    }

    /** A condition on the field; the value is a plain value or an expression (e.g. a date). */
    @SuppressWarnings("unchecked")
    private static <T> SimpleCondition<T> of(final Field<T> field, final EConditionType type, final Object value)
    {
        return new SimpleCondition<>(field, type, value instanceof SimpleExpression ? (SimpleExpression<T>) value : new SimpleExpression<>((T) value));
    }

    public static <T> SimpleCondition<T> equals(final Field<T> field, final Object value)
    {
        return of(field, EConditionType.EQUALS, value);
    }

    public static <T> SimpleCondition<T> notEquals(final Field<T> field, final Object value)
    {
        return of(field, EConditionType.NOT_EQUALS, value);
    }

    public static SimpleCondition<String> startsWith(final Field<String> field, final String value)
    {
        return of(field, EConditionType.STARTS_WITH, value);
    }

    public static <T> SimpleCondition<T> greaterThan(final Field<T> field, final Object value)
    {
        return of(field, EConditionType.GREATER_THAN, value);
    }

    public static <T> SimpleCondition<T> greaterThanOrEqual(final Field<T> field, final Object value)
    {
        return of(field, EConditionType.GREATER_THAN_OR_EQUAL, value);
    }

    public static <T> SimpleCondition<T> lessThan(final Field<T> field, final Object value)
    {
        return of(field, EConditionType.LESS_THAN, value);
    }

    public static <T> SimpleCondition<T> lessThanOrEqual(final Field<T> field, final Object value)
    {
        return of(field, EConditionType.LESS_THAN_OR_EQUAL, value);
    }

    public static <T> SimpleCondition<T> isNull(final Field<T> field)
    {
        return new SimpleCondition<>(field, EConditionType.IS_NULL, null);
    }

    @Override
    public String toString()
    {
        return field + " " + conditionType + " " + (expression == null ? "" : String.valueOf(expression.getValue()));
    }
}
