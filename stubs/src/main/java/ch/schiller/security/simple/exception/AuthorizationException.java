package ch.schiller.security.simple.exception;

// Stand-in for the missing library type ch.schiller.security.simple.exception.AuthorizationException, written from its callers.
public class AuthorizationException {
}
