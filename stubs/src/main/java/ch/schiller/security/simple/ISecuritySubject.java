package ch.schiller.security.simple;

// Stand-in for the missing library type ch.schiller.security.simple.ISecuritySubject, written from its callers.
public interface ISecuritySubject {
}
