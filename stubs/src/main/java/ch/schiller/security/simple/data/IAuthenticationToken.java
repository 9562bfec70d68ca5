package ch.schiller.security.simple.data;

// Stand-in for the missing library type ch.schiller.security.simple.data.IAuthenticationToken, written from its callers.
public interface IAuthenticationToken {
}
