package ch.schiller.persistence.spi;

// Stand-in for the missing library type ch.schiller.persistence.spi.IUserManagementService, written from its callers.
public interface IUserManagementService {
}
