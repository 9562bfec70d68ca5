package ch.schiller.security.simple.data;

// Replacement for the missing library type ch.schiller.security.simple.data.IAuthenticationToken, written from its callers.
public interface IAuthenticationToken
{
    String getPrincipal();

    EAuthenticationMode getAuthenticationMode();
}
