package ch.schiller.persistence.spi.criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.ConditionGroup, written from its callers:
// conditions joined with AND or OR; null members are left out.
public class ConditionGroup implements ICondition<Object>
{
    private EGroupType type = EGroupType.AND;
    private List<ICondition> conditions = new ArrayList<>();

    public ConditionGroup()
    {
    }

    public ConditionGroup(final EGroupType type, final Collection<? extends ICondition> conditions)
    {
        this.type = type;
        setConditions(new ArrayList<>(conditions));
    }

    public static ConditionGroup and(final ICondition... conditions)
    {
        return new ConditionGroup(EGroupType.AND, Arrays.asList(conditions));
    }

    public static ConditionGroup or(final ICondition... conditions)
    {
        return new ConditionGroup(EGroupType.OR, Arrays.asList(conditions));
    }

    public EGroupType getType()
    {
        return type;
    }

    public void setType(final EGroupType type)
    {
        this.type = type;
    }

    public List<ICondition> getConditions()
    {
        return conditions;
    }

    public void setConditions(final List<? extends ICondition> conditions)
    {
        this.conditions = conditions.stream().filter(Objects::nonNull).collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public String toString()
    {
        return conditions.stream().map(String::valueOf).collect(Collectors.joining(" " + type + " ", "(", ")"));
    }
}
