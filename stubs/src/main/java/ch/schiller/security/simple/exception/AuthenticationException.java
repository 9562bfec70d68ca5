package ch.schiller.security.simple.exception;

// Stand-in for the missing library type ch.schiller.security.simple.exception.AuthenticationException, written from its callers.
public class AuthenticationException {
}
