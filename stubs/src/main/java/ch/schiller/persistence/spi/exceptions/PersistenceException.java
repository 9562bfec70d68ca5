package ch.schiller.persistence.spi.exceptions;

// Stand-in for the missing library type ch.schiller.persistence.spi.exceptions.PersistenceException, written from its callers.
public class PersistenceException {
}
