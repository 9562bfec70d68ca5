package ch.schiller.persistence.spi.criteria;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.EConditionType, written from its callers.
public enum EConditionType
{
    EQUALS, NOT_EQUALS, LIKE, CONTAINS, STARTS_WITH, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, IS_NULL, IS_NOT_NULL, IN
}
