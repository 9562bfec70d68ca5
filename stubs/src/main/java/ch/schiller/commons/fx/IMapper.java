package ch.schiller.commons.fx;

// Replacement for the missing library type ch.schiller.commons.fx.IMapper, written from its callers: converts between a
// source and a target value type in both directions.
public interface IMapper<S, T>
{
    S toSourceType(T target);

    T toTargetType(S source);
}
