package ch.schiller.security.simple;

// Stand-in for the missing library type ch.schiller.security.simple.SimpleSecuritySubject, written from its callers.
public class SimpleSecuritySubject {
}
