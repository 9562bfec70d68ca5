package ch.schiller.persistence.spi;

// Stand-in for the missing library type ch.schiller.persistence.spi.IPatientService, written from its callers.
public interface IPatientService {
}
