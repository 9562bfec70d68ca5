package ch.schiller.security.simple.data;

// Replacement for the missing library type ch.schiller.security.simple.data.SSOToken, written from its callers: single
// sign-on with the operating system's user name.
public class SSOToken implements IAuthenticationToken
{
    private final String principal;

    public SSOToken()
    {
        this(System.getProperty("user.name"));
    }

    public SSOToken(final String principal)
    {
        this.principal = principal;
    }

    @Override
    public String getPrincipal()
    {
        return principal;
    }

    @Override
    public EAuthenticationMode getAuthenticationMode()
    {
        return EAuthenticationMode.SSO;
    }
}
