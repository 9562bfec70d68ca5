package ch.schiller.persistence.spi;

// Stand-in for the missing library type ch.schiller.persistence.spi.ILicenseService, written from its callers.
public interface ILicenseService {
}
