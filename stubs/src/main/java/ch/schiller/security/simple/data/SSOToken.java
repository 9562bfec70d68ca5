package ch.schiller.security.simple.data;

// Stand-in for the missing library type ch.schiller.security.simple.data.SSOToken, written from its callers.
public class SSOToken {
}
