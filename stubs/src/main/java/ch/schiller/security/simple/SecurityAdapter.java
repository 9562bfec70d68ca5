package ch.schiller.security.simple;

// Stand-in for the missing library type ch.schiller.security.simple.SecurityAdapter, written from its callers.
public class SecurityAdapter {
}
