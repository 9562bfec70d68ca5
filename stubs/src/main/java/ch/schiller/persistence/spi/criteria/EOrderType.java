package ch.schiller.persistence.spi.criteria;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.EOrderType, written from its callers.
public enum EOrderType
{
    ASC, DESC
}
