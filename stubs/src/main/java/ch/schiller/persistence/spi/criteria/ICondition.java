package ch.schiller.persistence.spi.criteria;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.ICondition, written from its callers.
public interface ICondition<T> {
}
