package ch.schiller.persistence.spi.criteria;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.EGroupType, written from its callers.
public enum EGroupType
{
    AND, OR
}
