package ch.schiller.security.simple.realm;

// Stand-in for the missing library type ch.schiller.security.simple.realm.AbstractRealm, written from its callers.
public class AbstractRealm {
}
