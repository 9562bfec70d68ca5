package ch.schiller.persistence.spi;

import ch.schiller.commons.service.ISchillerService;
import ch.schiller.usermanagement.model.User;

import java.util.List;

// Stand-in for the missing library type ch.schiller.persistence.spi.IUserManagementService, written from its callers.
public interface IUserManagementService extends ISchillerService
{
    List<User> getAllUsers();

    User getUserByUsername(String username);

    /** Sets the new password if the current one matches; throws PersistenceException otherwise. */
    void changePassword(String username, String currentPassword, String newPassword);
}
