package ch.schiller.security.simple;

// Stand-in for the missing library type ch.schiller.security.simple.ISecurityListener, written from its callers.
public interface ISecurityListener {
}
