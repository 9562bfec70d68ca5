package ch.schiller.security.simple.data;

// Replacement for the missing library type ch.schiller.security.simple.data.UsernamePasswordToken, written from its callers.
public class UsernamePasswordToken implements IAuthenticationToken
{
    private final String username;
    private final String password;

    public UsernamePasswordToken(final String username, final String password)
    {
        this.username = username;
        this.password = password;
    }

    @Override
    public String getPrincipal()
    {
        return username;
    }

    /** The plain password as entered. */
    public String getCredential()
    {
        return password;
    }

    @Override
    public EAuthenticationMode getAuthenticationMode()
    {
        return EAuthenticationMode.UsernamePassword;
    }
}
