package ch.schiller.persistence.spi;

// Stand-in for the missing library type ch.schiller.persistence.spi.IMedicationService, written from its callers.
public interface IMedicationService {
}
