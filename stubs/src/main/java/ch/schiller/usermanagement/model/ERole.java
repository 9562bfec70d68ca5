package ch.schiller.usermanagement.model;

// Replacement for the missing library type ch.schiller.usermanagement.model.ERole, written from its callers: the kind of
// a role, found from the role's name.
public enum ERole
{
    Administrator,
    Physician,
    Nurse,
    Technician,
    Custom;

    /** The role kind whose name matches the role name ignoring case, Custom for any other name. */
    public static ERole getTypeByRole(final String roleName)
    {
        for (final ERole role : values())
        {
            if (role.name().equalsIgnoreCase(roleName))
            {
                return role;
            }
        }
        return Custom;
    }

    public static ERole getTypeByRole(final Role role)
    {
        return getTypeByRole(role == null ? null : role.getName());
    }
}
