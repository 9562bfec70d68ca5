package ch.schiller.persistence.spi.criteria;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.EConditionType, written from its callers.
public enum EConditionType {
}
