package ch.schiller.persistence.spi.criteria;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.OrderBy, written from its callers.
public class OrderBy {
}
