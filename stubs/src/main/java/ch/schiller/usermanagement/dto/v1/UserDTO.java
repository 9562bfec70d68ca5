package ch.schiller.usermanagement.dto.v1;

import ch.schiller.usermanagement.model.User;

// Replacement for the missing library type ch.schiller.usermanagement.dto.v1.UserDTO, written from its callers: the
// server's answer to a login, holding the user.
public class UserDTO
{
    private User user;

    public UserDTO()
    {
    }

    public UserDTO(final User user)
    {
        this.user = user;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(final User user)
    {
        this.user = user;
    }
}
