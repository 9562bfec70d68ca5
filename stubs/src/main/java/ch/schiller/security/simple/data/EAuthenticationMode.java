package ch.schiller.security.simple.data;

// Replacement for the missing library type ch.schiller.security.simple.data.EAuthenticationMode, written from its callers.
public enum EAuthenticationMode
{
    UsernamePassword,
    SSO
}
