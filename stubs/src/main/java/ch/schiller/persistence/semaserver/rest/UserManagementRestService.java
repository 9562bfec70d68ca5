package ch.schiller.persistence.semaserver.rest;

import ch.schiller.commons.codec.PasswordUtils;
import ch.schiller.persistence.semaserver.SemaServerUserManagementService;
import ch.schiller.usermanagement.dto.v1.UserDTO;
import ch.schiller.usermanagement.model.User;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.rest.UserManagementRestService, written from
// its callers: the server's login (stand-in: the users of the server's database, see SemaServerPersistence).
public class UserManagementRestService
{
    private final SemaServerUserManagementService users = new SemaServerUserManagementService();

    /** The user name without a Windows domain in front ("DOMAIN\\user") or behind ("user@domain"). */
    private static String plainUsername(final String domainUsername)
    {
        String name = domainUsername == null ? "" : domainUsername;
        name = name.substring(name.lastIndexOf('\\') + 1);
        final int at = name.indexOf('@');
        return at < 0 ? name : name.substring(0, at);
    }

    /** The user if the password is the user's, otherwise null. */
    public UserDTO loginUser(final String domainUsername, final String password)
    {
        final User user = users.getUserByUsername(plainUsername(domainUsername));
        if (user == null || password == null || !PasswordUtils.checkPassword(password, user.getPassword()))
        {
            return null;
        }
        return new UserDTO(user);
    }

    /** The user of a Windows login already authenticated by the domain, or null if the server does not know him. */
    public UserDTO loginSSO(final String domainUsername)
    {
        final User user = users.getUserByUsername(plainUsername(domainUsername));
        return user == null ? null : new UserDTO(user);
    }
}
