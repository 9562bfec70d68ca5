package ch.schiller.security.simple.data;

// Replacement for the missing library type ch.schiller.security.simple.data.AuthenticationInfo, written from its callers:
// who was authenticated, how, and for which institute and department.
public class AuthenticationInfo
{
    private final String principal;
    private final String name;
    private final String institute;
    private final String department;
    private final EAuthenticationMode authenticationMode;

    public AuthenticationInfo(final String principal, final String name, final String institute, final String department,
            final EAuthenticationMode authenticationMode)
    {
        this.principal = principal;
        this.name = name;
        this.institute = institute;
        this.department = department;
        this.authenticationMode = authenticationMode;
    }

    public String getPrincipal()
    {
        return principal;
    }

    public String getName()
    {
        return name;
    }

    public String getInstitute()
    {
        return institute;
    }

    public String getDepartment()
    {
        return department;
    }

    public EAuthenticationMode getAuthenticationMode()
    {
        return authenticationMode;
    }
}
