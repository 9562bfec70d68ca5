package ch.schiller.persistence.spi.criteria;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.ICondition, written from its callers:
// a search condition on the fields of an entity (a simple comparison or a group of conditions).
public interface ICondition<T>
{
}
